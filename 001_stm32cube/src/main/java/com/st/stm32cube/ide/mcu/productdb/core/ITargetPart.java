/*
 * Defines a comparable node in a hierarchy of target parts. Each node carries a name, a marketing
 * status, C defines, debug interfaces and peripherals. It can be walked upward through its parent
 * chain to the top-most parent, and downward through its children and descendants. getFamily and
 * getSerie return the Serie that the part belongs to.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.MarketingStatusEnum;

import java.util.Collection;

/**
 * Comparable only fixes that parts can be sorted against each other; each implementer defines the
 * actual order.
 */
public interface ITargetPart extends Comparable<ITargetPart> {

  public String getName();

  public MarketingStatusEnum getMarketingStatus();
  public void setMarketingStatus(MarketingStatusEnum marketingStatus);

  public Collection<String> getCDefines();
  public void addCDefines(Collection<String> cDefines);
  public void addCDefines(String cDefine);

  /**
   * Children are the direct sub-parts; descendants are declared separately so that deeper levels
   * can also be reached.
   */
  public Collection<ITargetPart> getChildren();
  public Collection<ITargetPart> getDescendants();

  public ITargetPart getParent();
  public Collection<ITargetPart> getParents();
  public ITargetPart getTopMostParent();

  public Collection<DebugInterfaceEnum> getDebugInterfaces();
  public DebugInterfaceEnum getDebugInterface();
  public void addDebugInterfaces(DebugInterfaceEnum debugInterface);
  public void addDebugInterfaces(Collection<DebugInterfaceEnum> debugInterfaces);

  public Collection<Peripheral> getPeripherals();
  public void addPeripherals(Peripheral peripheral);
  public void addPeripherals(Collection<Peripheral> peripherals);

  public Serie getFamily();
  public Serie getSerie();
}
