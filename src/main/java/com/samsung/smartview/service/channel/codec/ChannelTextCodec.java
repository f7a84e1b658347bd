/*
 * Decodes responses for a ChannelListHandler by reading the whole character stream, rewriting its
 * tags through TagNormalizer and only then parsing, while encoding stays the shared flow. It
 * overrides decode outright, so prepareSource is not called on this path.
 */
package com.samsung.smartview.service.channel.codec;

import com.samsung.smartview.device.TagNormalizer;
import com.samsung.smartview.service.response.parser.ChannelListHandler;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChannelTextCodec extends ChannelCodecBase
{

    public ChannelTextCodec()
    {
        super(new ChannelListHandler());
    }

    @Override
    public ResultMessage decode(InputSource src) throws ParserConfigurationException, SAXException, IOException
    {
        // Only the character stream of src is read, so src must supply one.
        BufferedReader br = new BufferedReader(src.getCharacterStream());
        StringBuilder sb = new StringBuilder();

        String line;

        while ((line = br.readLine()) != null)
        {
            // readLine drops line breaks, so lines join with nothing between them: "<A>\n<B>"
            // becomes "<A><B>", and text split across lines loses its break.
            sb.append(line);
        }

        // The response is joined into one line and its tags normalized before parsing
        InputSource inputSrc = new InputSource(new StringReader(TagNormalizer.normalizeTags(sb.toString())));
        // The handler sees the normalized string, not the original stream.
        Document doc = getBuilder().parse(inputSrc);

        return converter.parseResponse(doc, getBuilder());
    }
}
