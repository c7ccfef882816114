package com.st.stm32cube.ide.common.services.core;

import org.apache.log4j.Logger;

/**
 * This class represents the services return data that will be retuned at the end of the IDE service execution
 *
 */
public class IdeServiceReturnData {

	/**
	 * Enumeration of possible values of the return message severity
	 */
	public enum Severity {
		/** Info message */
		INFO,
		/** Warning message */
		WARNING,
		/** Error message */
		ERROR;
	}

	/** The return code of the IDE service */
	private int returnCode;

	/** The return message of the IDE service */
	private String returnMessage;

	/** The return message severity of the IDE service */
	private Severity returnMessageSeverity;

	/**
	 * Creates the IDE service return data
	 */
	@SuppressWarnings("unused") // Private constructor not used
	private IdeServiceReturnData() {
		// Defensive
	}

	/**
	 * The {@link IdeServiceReturnData} constructor
	 *
	 * @param returnCodeIn
	 *            the value of the return code
	 * @param returnMessageIn
	 *            the value of the return message, will be used in the severity message
	 */
	public IdeServiceReturnData(int returnCodeIn, String returnMessageIn) {
		this.returnCode = returnCodeIn;
		this.returnMessage = returnMessageIn;
		// A result built without an explicit severity is always treated as an error. Callers
		// reporting success or warnings must use the three-argument constructor.
		this.returnMessageSeverity = Severity.ERROR;
	}

	/**
	 * The {@link IdeServiceReturnData} constructor
	 *
	 * @param returnCodeIn
	 *            the value of the return code
	 * @param returnMessageSeverityIn
	 *            the severity of the return message
	 * @param returnMessageIn
	 *            the value of the return message, will be used in the severity message
	 */
	public IdeServiceReturnData(int returnCodeIn, Severity returnMessageSeverityIn, String returnMessageIn) {
		this.returnCode = returnCodeIn;
		this.returnMessage = returnMessageIn;
		// The severity is stored as given; nothing here rejects a null value.
		this.returnMessageSeverity = returnMessageSeverityIn;
	}

	/**
	 * Retrieves the return code
	 *
	 * @return the return code
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * Retrieves the return message
	 *
	 * @return the return message
	 */
	public String getReturnMessage() {
		return returnMessage;
	}

	/**
	 * Retrieves the return message severity
	 *
	 * @return the return message severity
	 */
	public Severity getReturnMessageSeverity() {
		return returnMessageSeverity;
	}

	/**
	 * Internal method, used to log an error message and return a {@link IdeServiceReturnData} with the selected parameters
	 *
	 * @param logger
	 *            the {@link Logger} to be used for this error message
	 * @param codeIn
	 *            an object that implements the {@link IIdeServiceReturnCode} interface, used to retrieve the error code and description
	 * @param otherParams
	 *            the inflections object for the {@link IIdeServiceReturnCode} message
	 * @return the {@link IdeServiceReturnData} object to be returned by the caller
	 */
	public static IdeServiceReturnData logExit(final Logger logger, final IIdeServiceReturnCode codeIn, final Object... otherParams) {

		// The code's message is a format pattern filled with otherParams in order. A null logger
		// only skips logging.
		final String s = String.format(codeIn.getMessage(), otherParams);
		if (logger != null) {
			logger.error(s);
		}
		// The result goes through the two-argument constructor, so its severity is ERROR.
		return new IdeServiceReturnData(codeIn.getReturnCode(), s);
	}
}
