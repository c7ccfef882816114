/*
 * Stores a node of the product tree: its name, parent and children, plus the sets of C defines,
 * debug interfaces and peripherals read for it. Parent and children are kept in step, because
 * setParent adds this node to the parent's children. This holds whether the link is made by object
 * at construction or later by name. The tree walks go up through getParent for parents, the top
 * and the serie, and down depth first for descendants. Equality is by exact class and name.
 */
package com.st.stm32cube.ide.mcu.productdb.core;

import com.st.stm32cube.common.ecosystemintegration.core.MarketingStatusEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A node of the product tree (serie, MCU, board), linked to its parent by object or, while the
 * database is being read, by name.
 */
public abstract class TargetPartAbstract implements ITargetPart {

  private final String name;
  private ITargetPart parent;
  /**
   * Final, so it keeps the name given at construction even after setParent links an object.
   */
  private final String parentName;
  private final Set<ITargetPart> children = new LinkedHashSet<>();
  private MarketingStatusEnum marketingStatus = MarketingStatusEnum.getDefault();
  private final Set<String> cDefines = new LinkedHashSet<>();
  private final Set<DebugInterfaceEnum> debugInterfaces = new LinkedHashSet<>();
  private final Set<Peripheral> peripherals = new LinkedHashSet<>();

  protected TargetPartAbstract(String name, ITargetPart parent) {
    this.name = name;
    // Derived from the parent so that getParentName answers for both constructors.
    this.parentName = (parent != null) ? parent.getName() : null;
    setParent(parent);
  }

  /**
   * Leaves parent null; the parser resolves parentNameStr later and calls setParent.
   */
  protected TargetPartAbstract(String name, String parentNameStr) {
    this.name = name;
    this.parentName = parentNameStr;
  }

  /** The name of the parent, as the database gives it. */
  protected String getParentName() {
    return parentName;
  }

  protected void setParent(ITargetPart parent) {
    this.parent = parent;
    // Children are recorded only on parents of this class; any other ITargetPart parent is linked
    // without learning of its child.
    if (parent instanceof TargetPartAbstract) {
      ((TargetPartAbstract) parent).children.add(this);
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public MarketingStatusEnum getMarketingStatus() {
    return marketingStatus;
  }

  @Override
  public void setMarketingStatus(MarketingStatusEnum marketingStatus) {
    // Null resets the status to the default.
    this.marketingStatus = (marketingStatus != null) ? marketingStatus : MarketingStatusEnum.getDefault();
  }

  @Override
  public Collection<String> getCDefines() {
    return cDefines;
  }

  @Override
  public void addCDefines(Collection<String> cDefines) {
    this.cDefines.addAll(cDefines);
  }

  @Override
  public void addCDefines(String cDefine) {
    cDefines.add(cDefine);
  }

  @Override
  public Collection<ITargetPart> getChildren() {
    return children;
  }

  @Override
  public Collection<ITargetPart> getDescendants() {
    // Depth-first preorder: for children A and B, where A has child C, the list is A, C, B.
    List<ITargetPart> descendants = new ArrayList<>();
    for (ITargetPart child : children) {
      descendants.add(child);
      descendants.addAll(child.getDescendants());
    }
    return descendants;
  }

  @Override
  public ITargetPart getParent() {
    return parent;
  }

  @Override
  public Collection<ITargetPart> getParents() {
    List<ITargetPart> parents = new ArrayList<>();
    // Lists the nearest parent first, up to the root; the list is empty for a root.
    for (ITargetPart part = parent; part != null; part = part.getParent()) {
      parents.add(part);
    }
    return parents;
  }

  @Override
  public ITargetPart getTopMostParent() {
    ITargetPart top = this;
    while (top.getParent() != null) {
      top = top.getParent();
    }
    return top;
  }

  @Override
  public Collection<DebugInterfaceEnum> getDebugInterfaces() {
    return debugInterfaces;
  }

  @Override
  public DebugInterfaceEnum getDebugInterface() {
    // Returns the first interface added, or null when there is none.
    return debugInterfaces.isEmpty() ? null : debugInterfaces.iterator().next();
  }

  @Override
  public void addDebugInterfaces(DebugInterfaceEnum debugInterface) {
    debugInterfaces.add(debugInterface);
  }

  @Override
  public void addDebugInterfaces(Collection<DebugInterfaceEnum> debugInterfaces) {
    this.debugInterfaces.addAll(debugInterfaces);
  }

  @Override
  public Collection<Peripheral> getPeripherals() {
    return peripherals;
  }

  @Override
  public void addPeripherals(Peripheral peripheral) {
    peripherals.add(peripheral);
  }

  @Override
  public void addPeripherals(Collection<Peripheral> peripherals) {
    this.peripherals.addAll(peripherals);
  }

  /** The nearest serie among this part and its parents. */
  @Override
  public Serie getSerie() {
    // Starts at this part, so a serie returns itself.
    for (ITargetPart part = this; part != null; part = part.getParent()) {
      if (part instanceof Serie) {
        return (Serie) part;
      }
    }
    return null;
  }

  @Override
  public Serie getFamily() {
    return getSerie();
  }

  @Override
  public int compareTo(ITargetPart o) {
    // Ignores case while equals does not: names ABC and abc compare as 0 but are not equal.
    return getName().compareToIgnoreCase(o.getName());
  }

  @Override
  public int hashCode() {
    // Class hash times 31 plus name hash, matching equals on exact class and name.
    return getClass().hashCode() * 31 + name.hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    return obj != null && getClass() == obj.getClass() && name.equals(((TargetPartAbstract) obj).name);
  }

  @Override
  public String toString() {
    return name;
  }
}
