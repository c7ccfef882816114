/* STAND-IN for CDT: the core model. */
package org.eclipse.cdt.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CoreModel {

	private static final CoreModel INSTANCE = new CoreModel();

	/** The descriptions in use, one a project. */
	private final Map<IProject, ICProjectDescription> descriptions = new WeakHashMap<>();

	/** What the managed build hands in: how to save a project's build data when its description is stored. */
	public static final List<BiConsumer<IProject, Object>> buildDataSavers = new ArrayList<>();

	private final ICProjectDescriptionManager manager = new ICProjectDescriptionManager() {

		@Override
		public ICProjectDescription getProjectDescription(IProject project, boolean write) {
			return descriptions.get(project);
		}

		@Override
		public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException {
			ICProjectDescription description = loadIfExists ? getProjectDescription(project, true) : null;
			return (description != null) ? description : newDescription(project);
		}

		@Override
		public void setProjectDescription(IProject project, ICProjectDescription description, boolean force, IProgressMonitor monitor)
				throws CoreException {
			// Kept only in memory, weakly keyed by project; the file is written by
			// buildDataSavers, whereas CDT's manager serializes the description itself.
			descriptions.put(project, description);
			for (BiConsumer<IProject, Object> saver : buildDataSavers) {
				saver.accept(project, description.getBuildData());
			}
		}
	};

	private static ICProjectDescription newDescription(IProject project) {
		return new ICProjectDescription() {
			private Object buildData;

			@Override
			public IProject getProject() {
				return project;
			}

			@Override
			public Object getBuildData() {
				return buildData;
			}

			@Override
			public void setBuildData(Object buildData) {
				this.buildData = buildData;
			}
		};
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return manager;
	}

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	public ICModel getCModel() {
		return new ICModel() {
		};
	}
}
