package com.samsung.smartview.service.response.parser;

import com.samsung.smartview.service.command.ResultCode;
import com.samsung.smartview.service.command.SecondTvEmpResult;
import com.samsung.smartview.service.emp.message.HandlerMessage;
import com.samsung.smartview.service.emp.message.Result;
import com.samsung.smartview.service.emp.message.ResultMessage;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Base command which implements basic XML services for making requests and
 * parsing responses.
 */
public abstract class ResponseHandler {
	/**
	 * Makes request for a particular command
	 * 
	 * @param request request document
	 * @param command command details
	 * @param builder XML document builder
	 */
	public abstract void buildRequest(Document request, HandlerMessage command, DocumentBuilder builder);

	/**
	 * Parses a particular command response
	 * 
	 * @param response response document
	 * @param builder XML document builder
	 * @return command response details
	 * @throws IOException I/O transaction error
	 * @throws SAXException invalid response document
	 */
	public abstract ResultMessage parseResponse(Document response, DocumentBuilder builder) throws IOException,
			SAXException;

	/**
	 * Creates new result object for provided XML node.
	 * 
	 * @param node details of result
	 * @return newly created result
	 */
	public static Result<?> parseResult(Element node) {
		// Reads the first Result element anywhere below node, in document order, so a nested
		// Result would be used if it came first. The node must contain one; otherwise item(0) is
		// null and the call fails before any result is built.
		String resultCode = node.getElementsByTagName("Result").item(0).getTextContent();
		return new SecondTvEmpResult(ResultCode.fromValue(resultCode));
	}

}
