package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.ide.common.services.mx.core.scratchfile.parser.ICubeScratchFileParser;

import org.apache.log4j.Logger;

/**
 * CubeScratch file V1 checker<br>
 * Only applies the generic checks.
 *
 */
public class CubeScratchFileV1Checker extends CubeScratchFileVxCheckerAbstract {

	/**
	 * Constructor
	 */
	public CubeScratchFileV1Checker(Logger logger, ICubeScratchFileParser cubeScratchFileParser) {
		super(logger, cubeScratchFileParser);
	}

	/**
	 * Adds nothing to the base checks; it is kept so version 1 has a checker type of its own.
	 */
	@Override
	public ICubeScratchFileChecker.ReturnCode check(boolean checkSourcecode) {
		// Call generic checks.
		return super.check(checkSourcecode);
	}
}
