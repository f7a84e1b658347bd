/*
 * Enumerates modes that are numbered externally from 1 in declaration order, so reordering or
 * inserting constants changes the numbers of all later modes.
 */
package com.samsung.smartview.service.channel.model;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AntennaMode {
    AIR,
    CABLE,
    SATELLITE,
    POD,
    FREESAT,
    CANALDIGITALSAT,
    TIVUSAT,
    CD_TVV,
    ASTRA_HD_PLUS,
    TNTSAT,
    DIGITAL_PLUS,
    CYFRA_PLUS,
    DSMART,
    BS,
    CS,
    DIGITURK,
    SKYD,
    FRANSAT,
    NNK,
    ORF,
    SKYLINK,
    CI_OP_1,
    CI_OP_2,
    FREEVIEWNZ_SAT;

    private static final Map<Integer, AntennaMode> MAP_BY_INDEX = new HashMap<Integer, AntennaMode>();

    static {
        for (AntennaMode antennaMode : AntennaMode.values()) {
            MAP_BY_INDEX.put(antennaMode.ordinal() + 1, antennaMode);
        }
    }

    /**
     * Returns null for any index outside 1 to 24, such as 0.
     */
    public static AntennaMode valueOf(int index){
        return MAP_BY_INDEX.get(index);
    }

    public int getIntValue(){
        return ordinal() + 1;
    }

    @Override
    public String toString() {
        return "AntennaMode{" + this.name() + "}";
    }

    /**
     * Example: {"1", "3", ""} gives {AIR, SATELLITE}; empty strings are skipped, duplicate entries
     * collapse into one member, and a non-numeric entry such as " 3" throws NumberFormatException.
     */
    public static EnumSet<AntennaMode> getFromArray(String[] antennaModes) {

        EnumSet result = EnumSet.noneOf(AntennaMode.class);

        for(AntennaMode mode : AntennaMode.values()){
            for(String s : antennaModes){
                if(!s.isEmpty() && mode.getIntValue() == Integer.parseInt(s)){
                    result.add(mode);
                }
            }
        }
        return result;
    }
}
