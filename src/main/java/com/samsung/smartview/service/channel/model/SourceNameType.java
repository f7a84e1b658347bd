/*
 * Kinds of edited name a source may carry; toString wraps the name, e.g. SourceNameType{DVD}.
 */
package com.samsung.smartview.service.channel.model;

public enum  SourceNameType {
	NONE,
	VCR,
	DVD,
	CABLE_STB,
	SATI_STB,
	PVR_STB,
	AV_RCV,
	GAME,
	CAM,
	PC,
	DVI,
	DVI_PC,
	DVI_DEVICES,
	TV,
	IPTV,
	BLUE_RAY,
	HD_DVD,
	DMA;

	@Override
	public String toString() {
		return "SourceNameType{" +
				this.name() +
				'}';
	}
}
