package com.st.stm32cube.ide.common.services.mx.rcp.cmdline.parser;

import com.st.stm32cube.ide.common.services.core.IIdeService;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.registry.IdeServicesRegistry;
import com.st.stm32cube.ide.common.services.mx.UiMessages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Parses in passes over one argument array: service flag, then service options, then mandatory
 * checks. Each consumed entry is set to null so later passes skip it, so the caller's array is
 * changed in place. parse() must run before the getters.
 */
public class CmdLineParser {

	public enum ReturnCode {
		// Return Codes
		SUCCESS																(0),
		/**
		 * Usage errors use 101-104; 0 means success.
		 */
		ERROR__USAGE__SERVICETYPE_EXCLUSIVE									(101),
		ERROR__USAGE__SERVICETYPE_REQUIRED									(102),
		ERROR__USAGE__OPTION_REQUIRED										(103),
		ERROR__USAGE__INVALID_CMDLINE										(104);

		private int code;
		private String message;
		

		/**
		 * Without a message, getMessage() falls back to the constant name, e.g.
		 * "ERROR__USAGE__OPTION_REQUIRED".
		 */
		private ReturnCode( int code) {
			this(code, null);
		}
	
		private ReturnCode( int code, String message) {
			this.code = code;
			this.message = message;
		}
	
		public int getReturnCode() {
			return this.code;
		}
		
		public String getMessage() {
			if (this.message == null) {
				return this.toString();
			}
			return this.message;
		}
	}


	// Debug Mode environment anchor
	private static final String ENV_CUBEIDE_SERVICES_DEBUG_MODE = "STM32CUBEIDE_SERVICES_DEBUG_MODE";


	/** Class Logger. */
	private Logger logger;

	private String [] args;
	private Map <IdeServiceOption, Object> optionMap;
	private IIdeService service;

	/**	Basic constructor. */
	@SuppressWarnings("unused")
	private CmdLineParser() {
	}

	/**	Full constructor.
	 * @param logger */
	public CmdLineParser(Logger logger) {
		this.logger = logger;
	}

	/**	Parse and analyze the command line arguments.
	 * @param args : command line
	 * @return returnCode (SUCCESS or an error)
	 */
	public ReturnCode parse(String [] args) {

		service = null;
		this.args = args;

		logger.info(UiMessages.CmdLineParser_Step_LookForService_Text);
		// The service must be found first because options are matched against its option set.
		ReturnCode status = getService();

		if (! status.equals(ReturnCode.SUCCESS)) {
			return status;
		}
		logger.info(String.format(UiMessages.CmdLineParser_Step_GotService_Text, service.getDescription()));
		logger.info(UiMessages.CmdLineParser_Step_LookForServiceOptions_Text);
		status = getServiceOptions();
		if (! status.equals(ReturnCode.SUCCESS)) {
			return status;
		}
		logger.info(UiMessages.CmdLineParser_Step_CheckServiceOptions_Text);
		status = checkOptions();

		return status;
	}

	private ReturnCode getService() {
		ReturnCode returnCode = ReturnCode.SUCCESS;

		Set<IIdeService>serviceSet = new HashSet<IIdeService>();

		// Look for the service in the list of arguments and mark it if found
		for (int i = 0; i < args.length; i++) {
			// Matching is "-" + key, ignoring case. The same service given twice adds one set
			// entry, so "-x -X" still resolves to one service.
			for (IIdeService service : IdeServicesRegistry.getInstance().getRegisteredIdeServices()) {
				if (args[i] != null && args[i].equalsIgnoreCase("-" + service.getKey())) {
					// We found an argument that exactly matches one of the services in the registry
					// Mark this argument as being already processed ...
					args[i] = null;
					// ... and save the service
					serviceSet.add(service);
				}
			}
		}

		// Two different service flags give EXCLUSIVE; none gives REQUIRED.
		if (serviceSet.size() == 1) {
			// Found !
			this.service = serviceSet.iterator().next();	// The only element of the set
		} else if (serviceSet.isEmpty()) {
			// We haven't found anything serviceable ...
			returnCode = ReturnCode.ERROR__USAGE__SERVICETYPE_REQUIRED;
		} else {
			// We got more than one ...
			returnCode = ReturnCode.ERROR__USAGE__SERVICETYPE_EXCLUSIVE;
		}
		return returnCode;
	}

	public Integer getRmiServerPort() {
		// Returns the first numeric value after "-rmiServerPort", e.g. "-rmiServerPort 1099" gives
		// 1099 with both entries nulled. The flag is nulled even when its value is not a number,
		// and the scan then goes on. A flag in last position gives a null portArg, which new
		// Integer rejects with NumberFormatException.
		for (int i = 0; i < args.length; i++) {

			if (args[i] != null) {

				if (args[i].equalsIgnoreCase("-rmiServerPort")) {
					args[i] = null;
					String portArg = (i + 1 < args.length) ? args[i + 1] : null;
					try {
						int port = Integer.parseInt(portArg);
						args[i + 1] = null;
						return port;
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return null;
	}

	private ReturnCode getServiceOptions() {
		ReturnCode returnCode = ReturnCode.SUCCESS;

		// Rebuilt on each call. Every option gets a default entry: false for flags, an empty set
		// for multiple, null for single. checkOptions() relies on these defaults.
		optionMap = new HashMap<IdeServiceOption, Object>();

		// Initialize output options map
		for (IdeServiceOption option : service.getOptionSet()) {
			if (option.isBoolean()) {
				optionMap.put(option, false);
			} else if (option.isMultiple()) {
				optionMap.put(option, new HashSet<String>());
			} else {
				optionMap.put(option, null);
			}
		}

		for (int i = 0; i < args.length; i++) {
			// Handle already processed or non concerned args
			if (args[i] == null) {
				continue;
			}

			boolean isArgMatched = false;

			// Look for this option in the service option list
			for (IdeServiceOption option : service.getOptionSet()) {
				// Matches either the long or the short key, ignoring case.
				if (args[i].equalsIgnoreCase("-" + option.getKey()) || args[i].equalsIgnoreCase("-" + option.getShortKey())) {
					// The argument exactly matches one of the service options

					if (option.isBoolean()) {
						// Boolean arg
						optionMap.put(option, true);				// set true if it is present, since a Boolean arg is used as a flag
						isArgMatched = true;
						break;

					// other options
					} else {
						// The value is the next argument, if there is one left
						String value = (i + 1 < args.length && args[i + 1] != null) ? args[++i] : null;

						// Special case : a value prefixed by '-' is not a value but another command line argument
						if (value == null || value.startsWith("-")) {
							// No value to the txt option (a '-' was found instead, which is invalid)
							logger.error(String.format(UiMessages.CmdLineParser_Check_BooleanOption_Issue_Text, option.getKey()));
							// An error does not stop the scan, so every bad option is logged
							// before returning.
							returnCode = ReturnCode.ERROR__USAGE__INVALID_CMDLINE;
						} else if (!option.isMultiple()) {
							// txt single option
							optionMap.put(option, args[i]);
							isArgMatched = true;
							break;
						} else {
							// txt multiple option
							((Set<String>)optionMap.get(option)).add(args[i]);
							isArgMatched = true;
						}
					}
				}
			}

			// Unmatched arguments never cause a failure. They are only logged when the debug
			// variable is "true".
			if (!isArgMatched) {
				// The current argument does not match any of the analyzed service options.
				if (args[i].equals(service.getKey())) {
					// The service key itself is not reported.
				} else {
					// Unreferenced args are only reported in Debug Mode
					if (Boolean.parseBoolean(System.getenv(ENV_CUBEIDE_SERVICES_DEBUG_MODE))) {
						logger.warn(String.format(UiMessages.CmdLineParser_Check_IgnoredArg_Issue_Text, args[i]));
					}
				}
			}
		}
		return returnCode;
	}

	private ReturnCode checkOptions() {
		ReturnCode returnCode = ReturnCode.SUCCESS;

		// Flags start as false, which is neither null nor a Set, so a mandatory flag never fails
		// here. All missing mandatory options are logged, not only the first.
		for (IdeServiceOption option : optionMap.keySet()) {
			if (!option.isOptional()) {
				// Not optional option
				if (optionMap.get(option) instanceof Set<?>) {
					// Set-valued mandatory option
					if (((Set<?>)optionMap.get(option)).isEmpty()) {
						// mandatory options were not specified
						logger.error(String.format(UiMessages.CmdLineParser_Check_MissingOption_Issue_Text, option.getKey()));
						returnCode = ReturnCode.ERROR__USAGE__OPTION_REQUIRED;
					}
				} else if (optionMap.get(option) == null) {
					// mandatory txt option was not specified
					logger.error(String.format(UiMessages.CmdLineParser_Check_MissingOption_Issue_Text, option.getKey()));
					returnCode = ReturnCode.ERROR__USAGE__OPTION_REQUIRED;
				}
			}
		}

		return returnCode;
	}

	public void showUsage() {

		// With no service resolved (none or several given), list every registered service;
		// otherwise list the chosen service's options.
		if (service == null) {
			logger.info(UiMessages.CmdLineParser_Usage_ServiceUsage_Text);
			for (IIdeService service : IdeServicesRegistry.getInstance().getRegisteredIdeServices()) {
				logger.info(String.format(UiMessages.CmdLineParser_Usage_ServiceUsage_Pattern,
						service.getKey(),
						service.getDescription()));
			}
		} else {
			logger.info(String.format(UiMessages.CmdLineParser_Usage_ServiceOptionsUsage_Text, service.getDescription()));
			for (IdeServiceOption option : service.getOptionSet()) {
				// E.g. key "file", short key "f", optional gives "file / -f (Optional)". The short
				// key is shown only when it differs from the key.
				logger.info(String.format(UiMessages.CmdLineParser_Usage_ServiceOptionsUsage_Pattern,
						option.getKey() + (option.getShortKey().equals(option.getKey()) ? "" : " / -" + option.getShortKey()) + (option.isOptional() ? " (Optional)" : ""),
						option.getUsage()));
			}

		}

	}

	public IIdeService getServiceInstance() {
		return service;
	}

	public Map <IdeServiceOption, Object> getOptionMap() {
		return optionMap;
	}

}
