package com.st.stm32cube.ide.common.services.core;

/**
 * A return code of an IDE service: its number and its message, a {@code String.format} pattern
 * that the caller fills.
 */
public interface IIdeServiceReturnCode {

	/**
	 * @return the return code, 0 on success
	 */
	public int getReturnCode();

	/**
	 * @return the message pattern of this code
	 */
	public String getMessage();
}
