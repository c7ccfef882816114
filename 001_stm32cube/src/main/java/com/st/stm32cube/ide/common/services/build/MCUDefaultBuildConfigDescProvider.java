package com.st.stm32cube.ide.common.services.build;

import com.st.stm32cube.ide.common.services.core.registry.IDefaultBuildConfigDescProvider;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Memory;
import com.st.stm32cube.ide.mcu.productdb.core.MemoryTypeEnum;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Provides the default Build Configuration descriptions of an MCU target: the in-RAM Debug compliant list
 * when the MCU has a ROM or FLASH memory and a RAM memory larger than 64 KBytes, the minimal list otherwise.
 */
public class MCUDefaultBuildConfigDescProvider implements IDefaultBuildConfigDescProvider {

  /**
   * These shared static lists are returned as they are, so a caller that modifies one changes the
   * result of every later call.
   */
  private static final List<BuildConfigurationDesc> inRamDebugCompliantBuildConfigDescList =
      new ArrayList<BuildConfigurationDesc>() {
    {
      add(new BuildConfigurationDesc("Debug", true, true, true));
      add(new BuildConfigurationDesc("Release", false, false, true));
    }
  };

  private static final List<BuildConfigurationDesc> minimalBuildConfigDescList =
      new ArrayList<BuildConfigurationDesc>() {
    {
      add(new BuildConfigurationDesc("Debug", true, false, true));
      add(new BuildConfigurationDesc("Release", false, false, true));
    }
  };

  @Override
  public List<BuildConfigurationDesc> getDefaultBuildConfigurationsDesc(IProject project, ITargetPart target) {
    Mcu mcu = null;

    // A Board is resolved to its MCU; any other target type gets the minimal list.
    if (target instanceof Mcu) {
      mcu = (Mcu)target;
    } else if (target instanceof Board) {
      mcu = ((Board)target).getMcu();
    }
    if (mcu != null) {
      // Detect a ROM and a RAM
      for (Memory romMemory : mcu.getMemories()) {
        if (MemoryTypeEnum.ROM.equals(romMemory.getType()) || MemoryTypeEnum.FLASH.equals(romMemory.getType())) {
          for (Memory ramMemory : mcu.getMemories()) {
            // The limit is strict and sizes are not summed: a single 64 KB RAM, or two 48 KB RAM
            // blocks, give the minimal list.
            if (MemoryTypeEnum.RAM.equals(ramMemory.getType()) && ramMemory.getKBytesSize() > 64) {
              return inRamDebugCompliantBuildConfigDescList;
            }
          }
        }
      }
    }
    return minimalBuildConfigDescList;
  }

}
