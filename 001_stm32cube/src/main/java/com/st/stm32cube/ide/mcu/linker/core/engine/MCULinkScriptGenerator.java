package com.st.stm32cube.ide.mcu.linker.core.engine;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.linker.MCULinkerPlugin;
import com.st.stm32cube.ide.mcu.linker.UiMessages;
import com.st.stm32cube.ide.mcu.linker.db.MCULinkerDbResources;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.targetadapter.core.CpuCoreMode;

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
 * A generator for the creation and/or update of the MCU linker script files based upon the Velocity template files as
 * specifically configured. The generation and/or update of the linker script file is based upon an objectified
 * representation of the needed information named by the {@link IMxULinkScriptInputs} interface, this object data is then
 * used to generate and update the template content.
 * <p>
 *
 */
public class MCULinkScriptGenerator extends MxULinkScriptGeneratorAbstract {

	/**
	 * The template directory sits under the plug-in resource location, and the template name is
	 * resolved relative to it by Velocity's file loader.
	 */
	private static String BARE_PROJECT_DIRECTORY = "bare_project";
	private static String LINKSCRIPT_TEMPLATE = "linkscript.vm";

	public MCULinkScriptGenerator(IProject project, Board board) {
		super(project, board);
	}

	@Override
	public IMxULinkScriptInputs getLinkScriptInputs(CpuCoreMode coreMode, boolean isTrustZoneEnabled,
			boolean isMultiCpuEnabled) throws CoreException {
		// A new inputs object is built on each call, so callers do not share state between calls.
		IMxULinkScriptInputs linkScriptInputs = new MCULinkScriptInputs(project, board, coreMode, isTrustZoneEnabled,
				isMultiCpuEnabled);
		return linkScriptInputs;
	}

	/**
	 * The source is chosen in order: the IDE database reference script, then the project's own
	 * source file, and the Velocity template only if neither exists on disk.
	 */
	@Override
	public String doGenerate(IMxULinkScriptInputs linkScriptInputs, IProgressMonitor monitor) throws CoreException {
		String generatedLinkScriptContent = null;

		// If a reference linker script is available, use it as the base content
		String sourceLinkScriptFile = null;

		File ideDbLinkerScriptFile = MCULinkerDbResources.getLinkerScript(linkScriptInputs.getProject(),
				linkScriptInputs.getBoard(), linkScriptInputs.isAllInRam(), linkScriptInputs.getCoreMode());
		if (ideDbLinkerScriptFile != null) {
			sourceLinkScriptFile = ideDbLinkerScriptFile.getAbsolutePath();
		} else {
			// link script file is not managed by the IDE, defined by the user project
			sourceLinkScriptFile = linkScriptInputs.getSourceFile();
		}

		// Because we used an existing script file, only update the heap and stack size fields.
		if (sourceLinkScriptFile != null && new File(sourceLinkScriptFile).exists()) {
			try {
				byte[] encoded = Files.readAllBytes(new File(sourceLinkScriptFile).toPath());
				generatedLinkScriptContent = new String(encoded, StandardCharsets.UTF_8);
				generatedLinkScriptContent = doUpdate(linkScriptInputs, generatedLinkScriptContent, null);
				// Patch the copyright header
				generatedLinkScriptContent = patchCopyright(generatedLinkScriptContent, new NullProgressMonitor());
				return generatedLinkScriptContent;
			} catch (IOException e) {
				popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
				throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
			}
		}

		// Velocity loads its classes through the thread's context class loader, so the caller's
		// loader is saved here and restored in finally, even when an exception is thrown.
		Thread thread = Thread.currentThread();
		ClassLoader loader = thread.getContextClassLoader();
		try {
			VelocityEngine templateEngine = new VelocityEngine();
			thread.setContextClassLoader(templateEngine.getClass().getClassLoader());
			// Discard the Velocity log output
			templateEngine.addProperty("runtime.log.instance", new NOPLoggerFactory().getLogger(""));
			// Template names given to mergeTemplate are resolved against this directory.
			templateEngine.addProperty("file.resource.loader.path",
					getLinkerScriptTemplateRepository().getAbsolutePath());
			templateEngine.init();
			VelocityContext templateContext = getTemplateContext(linkScriptInputs);
			if (templateContext == null) {
				MCULoggerPlugin.errorDialog(MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_Dialog_Title,
						UiMessages.LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text, new IOException());
				throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
						UiMessages.LinkScriptGenerator_Error_InvalidTemplateContext_Dialog_Text));
			}
			StringWriter writer = new StringWriter();
			// Merge the template with the context into the writer
			templateEngine.mergeTemplate(getLinkScriptTemplateFile(), "UTF-8", templateContext, writer);
			generatedLinkScriptContent = writer.toString();
		} catch (ResourceNotFoundException e) {
			// ResourceNotFoundException, ParseErrorException and MethodInvocationException are
			// subclasses of VelocityException, so these handlers must stay before the
			// VelocityException one.
			popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_MissingTemplate_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
					UiMessages.LinkScriptGenerator_Error_MissingTemplate_Dialog_Text));
		} catch (ParseErrorException e) {
			popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
					UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text));
		} catch (MethodInvocationException e) {
			popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
					UiMessages.LinkScriptGenerator_Error_InvalidTemplate_Dialog_Text));
		} catch (VelocityException e) {
			popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
					UiMessages.LinkScriptGenerator_Error_VelocityInitialization_Dialog_Text));
		} catch (URISyntaxException e) {
			popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
					UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
		} catch (IOException e) {
			popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
					UiMessages.LinkScriptGenerator_Error_IOAccess_Dialog_Text));
		} catch (Exception e) {
			// Every failure path shows a dialog and then throws CoreException, so a failed
			// generation never returns partial content.
			popupErrorDialog(e, UiMessages.LinkScriptGenerator_Error_Internal_Dialog_Text);
			throw new CoreException(new Status(IStatus.ERROR, MCULinkerPlugin.getUniqueIdentifier(),
					UiMessages.LinkScriptGenerator_Error_Internal_Dialog_Text));
		} finally { // just to be safe

			// Runs on every exit path, so the thread never keeps Velocity's class loader.
			thread.setContextClassLoader(loader);
		}

		return generatedLinkScriptContent;
	}

	private VelocityContext getTemplateContext(IMxULinkScriptInputs linkScriptInputs) {
		VelocityContext ctx = new VelocityContext();
		ctx.put("linkScriptInputs", linkScriptInputs);

		// Only the four-digit year from the local clock is exposed to the template.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
		ctx.put("date", formatter.format(new Date()));

		return ctx;
	}

	/**
	 * Makes visible to the end-user the error exception as dialog. It uses class static definitions as passed values to
	 * the error dialog API as we need to do that.
	 *
	 * @param e
	 * 		The {@link Exception} occurred fact to be shown.
	 * @param errorMsg
	 * 		The message shown in the dialog.
	 */
	private void popupErrorDialog(Exception e, String errorMsg) {
		MCULoggerPlugin.errorDialog(MCULinkerPlugin.getUniqueIdentifier(),
				UiMessages.LinkScriptGenerator_Error_Dialog_Title, errorMsg, e);
	}

	/**
	 * Gets the linker script template repository directory. The directory information is provided as absolute path
	 * representation since it is built from the plug-in resource location.
	 *
	 * @return
	 * 		the linker script template repository directory as a {@link File} instance.
	 *
	 * @throws URISyntaxException
	 * 		On error during the building of the resource path.
	 * @throws IOException
	 * 		On any file processing error.
	 */
	private static File getLinkerScriptTemplateRepository() throws URISyntaxException, IOException {
		// The resource location plus the separator and "bare_project" gives the directory.
		return new File(MCULinkerPlugin.getResourceLocation() + File.separatorChar + BARE_PROJECT_DIRECTORY);
	}

	/**
	 * Gets the name of the template file, relative to the template directory repository
	 * (linked to: {@link #getLinkerScriptTemplateRepository()}).
	 *
	 * @return
	 * 		the file name as a {@link String} instance.
	 */
	public String getLinkScriptTemplateFile() {
		return LINKSCRIPT_TEMPLATE;
	}

	@Override
	public String doUpdate(IMxULinkScriptInputs linkScriptInputs, String linkScriptContent, IProgressMonitor monitor) {

		// Null or empty content gives null rather than an empty script.
		if (linkScriptContent == null || linkScriptContent.isEmpty()) {
			return null;
		}

		String _linkScriptContent = linkScriptContent;
		// For example, a heap of 512 writes "_Min_Heap_Size = 0x200 ;". The pattern accepts hex
		// digits and 'x', as written here. Every matching line is rewritten, and the replacement
		// holds no $ or backslash, so it is taken literally.
		_linkScriptContent = _linkScriptContent.replaceAll("_Min_Heap_Size\\s*=\\s*[0-9a-fA-Fx]+\\s*;", String.format("_Min_Heap_Size = 0x%s ;", Integer.toHexString(linkScriptInputs.getHeapSize())));
		// Same rule as the heap: a stack of 1024 writes "_Min_Stack_Size = 0x400 ;".
		_linkScriptContent = _linkScriptContent.replaceAll("_Min_Stack_Size\\s*=\\s*[0-9a-fA-Fx]+\\s*;", String.format("_Min_Stack_Size = 0x%s ;", Integer.toHexString(linkScriptInputs.getStackSize())));

		return _linkScriptContent;
	}
}
