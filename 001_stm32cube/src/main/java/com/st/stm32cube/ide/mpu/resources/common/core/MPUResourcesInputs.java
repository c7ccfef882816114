/*
 * Holds the inputs for generating the resources of one MPU core, all fixed at construction.
 * Equality and hash use the project, build type, board and core mode but not the resources
 * generator, so two inputs that differ only in their generator compare equal and land in the same
 * hash bucket.
 */
package com.st.stm32cube.ide.mpu.resources.common.core;

import com.st.stm32cube.ide.mcu.build.setup.BuildSetupUtilities;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesGenerator;
import com.st.stm32cube.ide.mcu.resources.core.engine.IMxUResourcesInputs;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

import java.util.Objects;

import org.eclipse.core.resources.IProject;

/**
 * The resources inputs of a core of an MPU; a target that is no board gets the generic board of
 * its MCU.
 */
public class MPUResourcesInputs implements IMxUResourcesInputs {

	private final IProject project;
	private final BuildSetupUtilities.BuildType buildType;
	private final Board board;
	private final CpuCoreMode coreMode;
	private final IMxUResourcesGenerator resourcesGenerator;

	public MPUResourcesInputs(IProject project, BuildSetupUtilities.BuildType buildType, ITargetObject target, CpuCoreMode coreMode,
			IMxUResourcesGenerator resourcesGenerator) {
		this.project = project;
		this.buildType = buildType;
		// The target must not be null: null fails the instanceof test, and then target.getMcu()
		// throws NullPointerException. Any target that is not a Board is wrapped in a new Board
		// built from its MCU.
		this.board = (target instanceof Board) ? (Board) target : new Board(target.getMcu());
		this.coreMode = coreMode;
		this.resourcesGenerator = resourcesGenerator;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public Board getBoard() {
		return board;
	}

	@Override
	public CpuCoreMode getCoreMode() {
		return coreMode;
	}

	@Override
	public IMxUResourcesGenerator getResourcesGenerator() {
		return resourcesGenerator;
	}

	public BuildSetupUtilities.BuildType getBuildType() {
		return buildType;
	}

	@Override
	public int hashCode() {
		// Leaves out resourcesGenerator, as equals does, so that equal inputs always have equal
		// hashes.
		return Objects.hash(project, buildType, board, coreMode);
	}

	@Override
	public boolean equals(Object obj) {
		// A null obj fails instanceof, so equals(null) is false.
		if (!(obj instanceof MPUResourcesInputs)) {
			return false;
		}
		MPUResourcesInputs other = (MPUResourcesInputs) obj;
		// buildType is compared by reference, and the other fields with Objects.equals, so two
		// nulls in the same field count as equal.
		return Objects.equals(project, other.project) && buildType == other.buildType && Objects.equals(board, other.board)
				&& Objects.equals(coreMode, other.coreMode);
	}
}
