/* STAND-IN for the Eclipse workbench: the base class of the UI plug-ins, here a plain plug-in. */
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.Plugin;

public abstract class AbstractUIPlugin extends Plugin {
}
