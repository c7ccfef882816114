package com.st.stm32cube.ide.common.services.core;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This interface represents the generic Ide service (Ex. pack download, project generation)
 *
 */
public interface IIdeService {

	/**
	 * Returns the key of the IDE service. this will be used to reach the service as a parameter of the command to execute
	 *
	 * @return the key of the IDE service
	 */
	public String getKey();

	/**
	 * Returns the description of the service
	 *
	 * @return the description of the service
	 */
	public String getDescription();

	/**
	 * Returns the {@code Set} of {@link IdeServiceOption} associated to IDE service
	 *
	 * @return the {@code Set} of {@link IdeServiceOption} associated to IDE service
	 */
	public Set<IdeServiceOption> getOptionSet();

	/**
	 * Run the IDE service
	 * 
	 * @param logger
	 *            a reference to a valid {@link Logger} object. If the logger is not valid a {@code null} must be entered
	 * @param optionMap
	 *            and valid options must be entered as key-value pair
	 * @param otherParams
	 *            other parameters could be entered if needed, the order should follow the service {@code run} method
	 * @return a {@link IdeServiceReturnData} with the result
	 */
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> optionMap, Object... otherParams);

	/**
	 * Finds the {@link IdeServiceOption} given its description, or {@code null} if no such option exists.
	 * 
	 * @param description
	 *            the option description
	 * @return the {@link IdeServiceOption} or {@code null} if that option does not exist
	 */
	public IdeServiceOption getOption(String description);

	/**
	 * Internal method, used to manage an error and return a {@link IdeServiceReturnData} with the selected parameters
	 *
	 * @param logger
	 *            the {@link Logger} to be used for this error message. it it's not a valid {@link Logger} can be {@code null}
	 * @param code
	 *            an object that implements the {@link IIdeServiceReturnCode} interface, used to retrieve the error code and description
	 * @param otherParams
	 *            the inflections object for the {@link IIdeServiceReturnCode} message
	 * @return the {@link IdeServiceReturnData} object to be returned by the caller
	 */
	public static IdeServiceReturnData exitOnError(Logger logger, IIdeServiceReturnCode code, Object... otherParams) {

		// The code's message is a String.format pattern and otherParams fill its placeholders in
		// order; a pattern needing more arguments than given throws a missing-format-argument
		// exception.
		String msg = String.format(code.getMessage(), otherParams);
		// A null logger only skips logging; the return data is built either way.
		if (logger != null) {
			logger.error(msg);
		}
		// The two-argument constructor always sets the severity to ERROR.
		return new IdeServiceReturnData(code.getReturnCode(), msg);
	}

	/**
	 * Internal method, used to manage a success and return a {@link IdeServiceReturnData} with the selected parameters
	 *
	 * @param logger
	 *            the {@link Logger} to be used for this message. it it's not a valid {@link Logger} can be {@code null}
	 * @param code
	 *            an object that implements the {@link IIdeServiceReturnCode} interface, used to retrieve the return code and description
	 * @return the {@link IdeServiceReturnData} object to be returned by the caller
	 */
	public static IdeServiceReturnData exitOnSuccess(Logger logger, IIdeServiceReturnCode code) {

		// The success message is used as is, with no formatting and no extra arguments.
		String msg = code.getMessage();
		if (logger != null) {
			logger.info(msg);
		}
		// Success results must pass INFO explicitly, because the two-argument constructor would
		// mark them as errors.
		return new IdeServiceReturnData(code.getReturnCode(), IdeServiceReturnData.Severity.INFO, msg);
	}
}
