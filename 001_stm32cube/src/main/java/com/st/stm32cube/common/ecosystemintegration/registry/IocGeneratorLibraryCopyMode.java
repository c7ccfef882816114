package com.st.stm32cube.common.ecosystemintegration.registry;

/**
 * How the firmware libraries go into the projects of an ioc file; its modes come with the adapters that IIocGeneratorAdapter
 * leaves to another project.
 */
public enum IocGeneratorLibraryCopyMode {
}
