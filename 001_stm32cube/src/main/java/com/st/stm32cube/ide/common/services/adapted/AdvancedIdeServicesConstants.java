/*
 * Collects the constants shared by the adapted IDE services: the IDE identifier, the default
 * project language and build type, and one return-code base per service area. Each area's error
 * codes are its base plus a small offset. For example, the build setup process reports codes 4001
 * to 4003.
 */
package com.st.stm32cube.ide.common.services.adapted;

import com.st.stm32cube.common.projectcreation.core.ProjectLanguageEnum;
import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;

public class AdvancedIdeServicesConstants {

	public final static String CUBE_IDE_ID = "STM32CubeIDE"; //$NON-NLS-1$

	public static final ProjectLanguageEnum CUBE_IDE_DEFAULT_PROJECT_LANGUAGE = ProjectLanguageEnum.C;

	public static final BuildSetupUtilities.BuildType CUBE_IDE_DEFAULT_BUILD_TYPE = BuildSetupUtilities.BuildType.Executable;
		
	/**
	 * Zero lies below every base, so success can never collide with an error code.
	 */
	public final static int RETURNCODE_SUCCESS = 0;

	public final static int RETURNCODE_BASE_PROJECTSETUP = 3000;
	public final static int RETURNCODE_BASE_BUILDSETUP = 4000;
	public final static int RETURNCODE_BASE_STARTUPSETUP = 5000;
	public final static int RETURNCODE_BASE_LINKSCRIPTSETUP =  6000;
	public final static int RETURNCODE_BASE_RESOURCESSETUP = 7000;
	public final static int RETURNCODE_BASE_DEVICETREESETUP = 8000;
	public final static int RETURNCODE_BASE_CLEANUP = 9000;
	/**
	 * Bases are spaced 1000 apart, so an area can use offsets up to 999 before it reaches the next
	 * area's range.
	 */
	public final static int RETURNCODE_BASE_UPDATESCOPEFINDER = 10000;
	public final static int RETURNCODE_BASE_PROJECTUPDATE = 11000;
	public final static int RETURNCODE_BASE_BUILDUPDATE = 12000;
	public final static int RETURNCODE_BASE_LINKSCRIPTUPDATE = 13000;

}
