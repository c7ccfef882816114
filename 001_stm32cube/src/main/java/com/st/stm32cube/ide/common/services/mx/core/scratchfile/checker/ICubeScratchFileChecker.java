/*
 * Declares the checker contract. check reports its result as a ReturnCode constant, and each
 * constant carries a numeric code and message through IIdeServiceReturnCode. SUCCESS has code 0,
 * and the error constants run from 201 to 229 in declaration order. Callers can compare the
 * constant itself or its integer code.
 */
package com.st.stm32cube.ide.common.services.mx.core.scratchfile.checker;

import com.st.stm32cube.ide.common.services.core.IIdeServiceReturnCode;

public interface ICubeScratchFileChecker {
	
	/**
	 * Every constant listed uses the one-argument constructor, so its message stays null and
	 * getMessage falls back to the constant's name.
	 */
	enum ReturnCode implements IIdeServiceReturnCode{
		SUCCESS(0),
		ERROR__CUBESCRATCHFILE__TOOLCHAIN_UNSUPPORTED(201),
		ERROR__CUBESCRATCHFILE__PROJECTNAME_REQUIRED(202),
		ERROR__CUBESCRATCHFILE__WORKSPACEPATH_REQUIRED(203),
		ERROR__CUBESCRATCHFILE__DEVICENAME_REQUIRED(204),
		ERROR__CUBESCRATCHFILE__DEVICENAME_INVALID(205),
		ERROR__CUBESCRATCHFILE__BOARDNAME_INVALID(206),
		ERROR__CUBESCRATCHFILE__TARGET_UNSUPPORTED(207),
		ERROR__CUBESCRATCHFILE__CONFIGITEM_REQUIRED(208),
		ERROR__CUBESCRATCHFILE__STACKADDRESS_INVALID(209),
		ERROR__CUBESCRATCHFILE__STACKSIZE_INVALID(210),
		ERROR__CUBESCRATCHFILE__HEAPSIZE_INVALID(211),
		ERROR__CUBESCRATCHFILE__COREDESC_INVALID(212),
		ERROR__CUBESCRATCHFILE__MEMORYDESC_INVALID(213),
		ERROR__CUBESCRATCHFILE__INRAMDEBUG_INVALID(214),
		ERROR__CUBESCRATCHFILE__FILEEXCLUSION_INVALID(215),
		ERROR__CUBESCRATCHFILE__STARTUPFILE_INVALID(216),
		ERROR__CUBESCRATCHFILE__LINKEDFILE_INVALID(217),
		ERROR__CUBESCRATCHFILE__LINKEDLIBRARY_INVALID(218),
		ERROR__CUBESCRATCHFILE__FPUDESC_INVALID(219),
		ERROR__CUBESCRATCHFILE__PROJECTLANGUAGE_INVALID(220),
		ERROR__CUBESCRATCHFILE_REFHALDRIVERSREPOSITORY_INVALID(221),
		ERROR__CUBESCRATCHFILE_REFCMSISREPOSITORY_INVALID(222),
		ERROR__CUBESCRATCHFILE__OPTIMIZATIONDESC_INVALID(223),
		ERROR__CUBESCRATCHFILE__IOCFILE_INVALID(224),
		ERROR__CUBESCRATCHFILE_TRUSTZONEUSAGE_INVALID(225),
		ERROR__CUBESCRATCHFILE_CPUMODE_INVALID(226),
		ERROR__CUBESCRATCHFILE_WORKSPACETYPE_INVALID(227),
		ERROR__CUBESCRATCHFILE_SOURCESTRUCTURE_INVALID(228),
		ERROR__CUBESCRATCHFILE__LINKERFSCRIPTFILE_INVALID(229),
		;

		/**
		 * Value returned by getReturnCode: 0 for success, 201 to 229 for the errors.
		 */
		private int code;
		private String message;
		
		private ReturnCode(int code) {
			this(code,null);
		}
		
		/**
		 * Lets a constant carry its own text. When that text is non-null, getMessage returns it
		 * instead of the name.
		 */
		private ReturnCode(int code, String message) {
			this.code=code;
			this.message=message;
		}

		@Override
		public int getReturnCode() {
			return code;
		}

		@Override
		public String getMessage() {
			// With no message set, the enum's toString gives the constant name. For example,
			// IOCFILE gives ERROR__CUBESCRATCHFILE__IOCFILE_INVALID.
			if (message == null) return toString();
			return message;
		}
		
	}
	
	/**
	 * Checks the input data is valid.
	 * @return the result code of the check
	 */
	ReturnCode check(boolean isUpdate);
	
	

}
