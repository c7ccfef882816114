package com.st.stm32cube.common.ecosystemintegration.registry;

/**
 * Where the projects of an ioc file stand; its modes come with the adapters that IIocGeneratorAdapter
 * leaves to another project.
 */
public enum IocGeneratorProjectRootMode {
}
