/*
 * Service for the IDE service framework that logs the product and build versions. It declares no
 * options and ignores both its option map and its extra arguments. run always returns code 0 with
 * INFO severity and an empty message.
 */
package com.st.stm32cube.ide.common.services.version;

import com.st.stm32cube.ide.common.services.UiMessages;
import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class VersionTestService extends IdeServiceAbstract {

	@Override
	public String getKey() {
		return UiMessages.VersionTestService_OptionKeyPlain_Service_Text;
	}

	@Override
	public String getDescription() {
		return UiMessages.VersionTestService_Description_Text;
	}

	@Override
	public Set<IdeServiceOption> getOptionSet() {
		// A new empty set is returned on each call.
		return new HashSet<>();
	}

	@Override
	public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> argsMap, Object... execArgs) {
		logger.info(String.format(UiMessages.Application_Step_Version_Text, VersionProvider.getProductVersion(),
				VersionProvider.getBuildVersion()));
		return new IdeServiceReturnData(0, IdeServiceReturnData.Severity.INFO, "");
	}

}
