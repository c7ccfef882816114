/* STAND-IN for CDT: the configurations of a project, kept with its C project description. */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ManagedProject implements IManagedProject, IManagedBuildInfo {

	/** The build data of a project, shared by its description and its build information. */
	public static class Data {
		final IProject project;
		final List<Configuration> configurations = new ArrayList<>();
		String defaultConfigurationName;

		public Data(IProject project) {
			this.project = project;
		}
	}

	private final Data data;

	/** The managed project of a description: the project's stored build data, or new data. */
	public ManagedProject(ICProjectDescription description) {
		if (description.getBuildData() == null) {
			description.setBuildData(ManagedBuildManager.getBuildData(description.getProject(), true));
		}
		this.data = (Data) description.getBuildData();
	}

	public ManagedProject(Data data) {
		this.data = data;
	}

	@Override
	public IResource getOwner() {
		return data.project;
	}

	@Override
	public IConfiguration[] getConfigurations() {
		return data.configurations.toArray(new IConfiguration[0]);
	}

	@Override
	public IConfiguration getConfigurationByName(String name) {
		for (Configuration configuration : data.configurations) {
			if (configuration.getName().equals(name)) {
				return configuration;
			}
		}
		return null;
	}

	/** Adds a configuration made from another, replacing one of the same name. */
	public Configuration createConfiguration(Configuration parent, String id, String name) {
		data.configurations.remove(getConfigurationByName(name));
		Configuration configuration = new Configuration(this, parent, id, name);
		data.configurations.add(configuration);
		if (data.defaultConfigurationName == null) {
			data.defaultConfigurationName = name;
		}
		return configuration;
	}

	public void addConfiguration(Configuration configuration) {
		data.configurations.add(configuration);
	}

	public void setDefaultConfiguration(IConfiguration configuration) {
		data.defaultConfigurationName = configuration.getName();
	}

	@Override
	public IManagedProject getManagedProject() {
		return this;
	}

	@Override
	public IConfiguration getDefaultConfiguration() {
		IConfiguration configuration = getConfigurationByName(data.defaultConfigurationName);
		return (configuration != null || data.configurations.isEmpty()) ? configuration : data.configurations.get(0);
	}

	public Data getData() {
		return data;
	}
}
