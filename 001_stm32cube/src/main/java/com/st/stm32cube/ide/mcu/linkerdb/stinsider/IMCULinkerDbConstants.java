package com.st.stm32cube.ide.mcu.linkerdb.stinsider;

/**
 * Constants for {@code com.st.stm32cube.ide.mcu.linkerdb.stinsider} plug-in.
 */
public interface IMCULinkerDbConstants {

    /** Name of the resources directory */
    public static final String RESOURCES_DIRECTORY = "resources";
}
