package com.st.stm32cube.common.ecosystemintegration.registry;

/**
 * The source structure of the projects of an ioc file; its modes come with the adapters that IIocGeneratorAdapter
 * leaves to another project.
 */
public enum IocGeneratorProjectStructureMode {
}
