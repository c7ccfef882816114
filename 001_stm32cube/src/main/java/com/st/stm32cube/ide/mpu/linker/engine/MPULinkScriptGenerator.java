package com.st.stm32cube.ide.mpu.linker.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.UiMessages;
import com.st.stm32cube.ide.mcu.linker.core.engine.IMxULinkScriptInputs;
import com.st.stm32cube.ide.mcu.linker.core.engine.MxULinkScriptGeneratorAbstract;
import com.st.stm32cube.ide.mcu.linker.db.MCULinkerDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;
import com.st.stm32cube.ide.mpu.linker.MPULinkerPlugin;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.exception.VelocityException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.slf4j.helpers.NOPLoggerFactory;

/**
 * Implementation of IMxULinkScriptGenerator
 */
public class MPULinkScriptGenerator extends MxULinkScriptGeneratorAbstract {

	private static String BARE_PROJECT_DIRECTORY = "bare_project"; //$NON-NLS-1$
	private static String LINKSCRIPT_TEMPLATE = "linkscript.vm"; //$NON-NLS-1$

	public MPULinkScriptGenerator(IProject project, Board board) {
		super(project, board);
	}

	/**
	 * The inputs are always an MPULinkScriptInputs, and checkPrimaryData requires that type for
	 * template generation.
	 */
	@Override
	public IMxULinkScriptInputs getLinkScriptInputs(CpuCoreMode coreMode, boolean isTrustZoneEnabled, boolean isMultiCpuDisabled ) throws CoreException {

		IMxULinkScriptInputs linkScriptInputs = new MPULinkScriptInputs(project, board, coreMode, isTrustZoneEnabled, isMultiCpuDisabled);
		return linkScriptInputs;
	}

	@Override
	public String doGenerate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException {

		String generatedLinkScriptContent = null;
		String sourceLinkScriptFile = null;

		// PRIORITY 1: attempt to retrieve a relevant linker script from embedded resources
		File ideDbLinkerScriptFile = MCULinkerDbResources.getLinkerScript(linkScriptInputs.getProject(), linkScriptInputs.getBoard(),
				linkScriptInputs.isAllInRam(), linkScriptInputs.getCoreMode());
		// An embedded script wins even when the project has its own source file. If the chosen
		// path does not exist on disk, template generation is used instead of failing.
		if (ideDbLinkerScriptFile != null) {
			sourceLinkScriptFile = ideDbLinkerScriptFile.getAbsolutePath();
		} else {
			// PRIORITY 2 : attempt to retrieve a user-defined base linker script from the project content
			// if no valid user-define default link script is found, the generator will default to the
			// bare project generation.
			sourceLinkScriptFile = linkScriptInputs.getSourceFile();
		}

		// move on and use the user-defined link script...
		if ((sourceLinkScriptFile != null) && new File(sourceLinkScriptFile).exists()) {

			try {
				// load linkScriptContent
				byte[] encoded = Files.readAllBytes(new File(sourceLinkScriptFile).toPath());
				// The file is decoded as UTF-8 whatever the platform default encoding is.
				generatedLinkScriptContent = new String(encoded, StandardCharsets.UTF_8);
				// An empty source file makes doUpdate return null.
				generatedLinkScriptContent = doUpdate(linkScriptInputs, generatedLinkScriptContent, null);
				generatedLinkScriptContent = patchCopyright(generatedLinkScriptContent, new NullProgressMonitor());
			} catch (IOException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
			}

		} else {
			// ... or move on with bare project generation
			if (!checkPrimaryData(linkScriptInputs)) {
				// Bank accessors 1 to 3 index the co-processor list directly, so fewer than three
				// banks must be rejected before rendering.
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_UnSupportedMemoryBanksDescription_Dialog_Text));
			}

			// The context class loader is switched to Velocity's own loader for init and merge.
			// The finally block restores the caller's loader on every path.
			Thread t = Thread.currentThread();
			ClassLoader loader = t.getContextClassLoader();
			try {
				// Get velocity engine instance
				VelocityEngine engine = new VelocityEngine();
				t.setContextClassLoader(engine.getClass().getClassLoader());
				// discard Velocity log output
				engine.addProperty("runtime.log.instance", new NOPLoggerFactory().getLogger("")); //$NON-NLS-1$ //$NON-NLS-2$

				// Template names passed to mergeTemplate are resolved relative to this directory.
				engine.addProperty("file.resource.loader.path", //$NON-NLS-1$
						getLinkerScriptTemplateRepository().getAbsolutePath());
				engine.init();

				// Populate context with objects to be used by template
				VelocityContext ctx = getTemplateContext(linkScriptInputs);
				// getTemplateContext never returns null, so this branch is purely defensive.
				if (ctx == null) {
					// Should not occur but handle in any case
					MCULoggerPlugin.errorDialog(MCULinkerPlugin.getUniqueIdentifier(),
							UiMessages.LinkScriptGenerator_Error_Dialog_Title,
							UiMessages.LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text, new IOException());
					throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(),
							UiMessages.LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text));

				}
				StringWriter sw = new StringWriter();
				engine.mergeTemplate(getLinkScriptTemplateFile(), "UTF-8", ctx, sw); //$NON-NLS-1$
				generatedLinkScriptContent = sw.toString();

			} catch (ResourceNotFoundException e) {
				// ResourceNotFound, ParseError and MethodInvocation exceptions extend
				// VelocityException. They must stay caught before it, or they would get the
				// generic initialization message.
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_MissingTemplate_Dialog_Text);

				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_MissingTemplate_Dialog_Text));
			} catch (ParseErrorException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text));
			} catch (MethodInvocationException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text));
			} catch (VelocityException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text));
			} catch (URISyntaxException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
			} catch (IOException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);

				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
			} catch (Exception e) {
				// This catch-all also wraps runtime errors raised by the template or the inputs,
				// reporting them as an internal error.
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_Internal_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MPULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_Internal_Dialog_Text));
			} finally {
				t.setContextClassLoader(loader);
			}
		}
		return generatedLinkScriptContent;
	}

	/**
	 * check if the Inputs are valid
	 */
	private boolean checkPrimaryData(IMxULinkScriptInputs linkScriptInputs) {

		// Only MPU inputs expose the co-processor memory list.
		if (!(linkScriptInputs instanceof MPULinkScriptInputs)) {
			return false;
		}
		MPULinkScriptInputs _linkScriptInputs = (MPULinkScriptInputs) linkScriptInputs;

		// Consider the following: we don't know how many coprocessor may be declared, at least none would be fine. 
		// Neither which core is the actual bootmemory. Just be safe and ask that at least 3 ways to RAM are available.
		if (_linkScriptInputs.getCoProMemoryList().size() < 3) {
			return false;
		}

		return true;
	}

	/**
	 * Builds the template context holding the link script inputs and the current year
	 */
	private VelocityContext getTemplateContext(IMxULinkScriptInputs linkScriptInputs) {
		// The template sees two keys: the inputs under "linkScriptInputs" and the four-digit
		// current year under "date".
		final VelocityContext ctx = new VelocityContext();
		ctx.put("linkScriptInputs", linkScriptInputs); //$NON-NLS-1$

		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy"); //$NON-NLS-1$
		ctx.put("date", dateFormat.format(new Date())); //$NON-NLS-1$
		return ctx;
	}

	private void popupErrorDialog(Exception e, String errorMsg) {
		MCULoggerPlugin.errorDialog(MPULinkerPlugin.getUniqueIdentifier(),
				UiMessages.LinkScriptGenerator_Error_Dialog_Title, errorMsg, e);
	}

	/**
	 * @return location of link script templates
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	private static File getLinkerScriptTemplateRepository() throws URISyntaxException, IOException {
		// For example, this gives <resource location>/bare_project.
		return new File(MPULinkerPlugin.getResourceLocation() + File.separatorChar + BARE_PROJECT_DIRECTORY);
	}

	@Override
	public String getLinkScriptTemplateFile() {
		return LINKSCRIPT_TEMPLATE;
	}

	/**
	 * Apply several modifications to the linkScriptContent in order to set input
	 * values from the linkScriptInputs
	 * The modification are operated in a non-destructive way, and values are only
	 * modified, when applicable
	 */
	@Override
	public String doUpdate(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent, IProgressMonitor monitor) {

		// Null or empty content returns null rather than the input unchanged.
		if ((linkScriptContent == null) || linkScriptContent.isEmpty()) {
			return null;
		}

		String _linkScriptContent = linkScriptContent;

		// Every matching assignment is replaced. A value made of hex digits and "x" is matched,
		// and other forms are left as they are. A heap size of 512 becomes "_Min_Heap_Size = 0x200
		// ;".
		_linkScriptContent = _linkScriptContent.replaceAll("_Min_Heap_Size\\s*=\\s*[0-9a-fA-Fx]+\\s*;", //$NON-NLS-1$
				String.format("_Min_Heap_Size = 0x%s ;", Integer.toHexString(linkScriptInputs.getHeapSize())));  //$NON-NLS-1$

		_linkScriptContent = _linkScriptContent.replaceAll("_Min_Stack_Size\\s*=\\s*[0-9a-fA-Fx]+\\s*;", //$NON-NLS-1$
				String.format("_Min_Stack_Size = 0x%s ;", Integer.toHexString(linkScriptInputs.getStackSize())));  //$NON-NLS-1$

		return _linkScriptContent;
	}

}
