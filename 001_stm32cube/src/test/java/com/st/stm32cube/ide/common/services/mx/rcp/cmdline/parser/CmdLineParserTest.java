/*
 * Tests command line parsing against services found through the extension registry: the services
 * bundle's plugin.xml plus a contribution that registers ToolService. JUnit makes a new instance
 * for each test, so each test parses with its own parser. It then reads back the chosen service,
 * the option map or the RMI port.
 */
package com.st.stm32cube.ide.common.services.mx.rcp.cmdline.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.st.stm32cube.ide.common.services.core.IdeServiceAbstract;
import com.st.stm32cube.ide.common.services.core.IdeServiceOption;
import com.st.stm32cube.ide.common.services.core.IdeServiceReturnData;
import com.st.stm32cube.ide.common.services.mx.rcp.cmdline.parser.CmdLineParser.ReturnCode;
import com.st.stm32cube.test.TestRegistry;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command line rules, on services registered in a registry that reads the services
 * bundle's plugin.xml and a test contribution.
 */
public class CmdLineParserTest {

	/** A service with a mandatory file, a flag and a multiple option. */
	public static class ToolService extends IdeServiceAbstract {
		@Override
		public String getKey() {
			return "tool";
		}

		@Override
		public String getDescription() {
			return "tool service";
		}

		@Override
		public Set<IdeServiceOption> getOptionSet() {
			// Each option has a long key and a one-letter short key ("f", "v", "I"), and both are
			// accepted on the command line.
			return new HashSet<>(Arrays.asList(new IdeServiceOption("file", "f", false, false, false, "file"),
					new IdeServiceOption("verbose", "v", true, true, false, "flag"),
					new IdeServiceOption("include", "I", true, false, true, "paths")));
		}

		@Override
		public IdeServiceReturnData run(Logger logger, Map<IdeServiceOption, Object> optionMap, Object... otherParams) {
			// Never called here; the tests only parse.
			return null;
		}
	}

	@BeforeClass
	public static void registerServices() throws Exception {
		String id = "com.st.stm32cube.ide.common.services";
		TestRegistry.contributeFile(id, "bundles/" + id + "/plugin.xml");
		TestRegistry.contribute("test", "<plugin><extension point=\"" + id + ".ideServices\"><service class=\""
				+ ToolService.class.getName() + "\"/></extension></plugin>");
	}

	private CmdLineParser parser = new CmdLineParser(Logger.getLogger(getClass()));

	private Object value(String key) {
		// The lookup builds an option that has only the key in common with the registered one. It
		// therefore finds the entry only if IdeServiceOption equality ignores the other fields.
		return parser.getOptionMap().get(new IdeServiceOption(key, true, false, false, ""));
	}

	@Test
	public void keysIgnoreCaseAndShortKeysMatch() {
		// Service and option keys match in any case. The short key -F sets "file", and a flag that
		// is present maps to true.
		assertEquals(ReturnCode.SUCCESS, parser.parse(new String[] { "-TOOL", "-F", "a.xml", "-Verbose" }));
		assertEquals("tool", parser.getServiceInstance().getKey());
		assertEquals("a.xml", value("file"));
		assertEquals(true, value("verbose"));
	}

	@Test
	public void flagAbsentIsFalseAndMultipleValuesGather() {
		// -I and -include both feed "include", whose values are gathered into a set.
		// -rmiServerPort is parsed into an Integer apart from the service options.
		String[] args = { "-tool", "-file", "a.xml", "-I", "inc1", "-include", "inc2", "-rmiServerPort", "1099" };
		assertEquals(ReturnCode.SUCCESS, parser.parse(args));
		assertEquals(false, value("verbose"));
		assertEquals(new HashSet<>(Arrays.asList("inc1", "inc2")), value("include"));
		assertEquals(Integer.valueOf(1099), parser.getRmiServerPort());
	}

	@Test
	public void optionWithoutValueIsInvalid() {
		// An option at the end with no value makes the line invalid; that return code is 104.
		assertSame(ReturnCode.ERROR__USAGE__INVALID_CMDLINE, parser.parse(new String[] { "-tool", "-file" }));
		assertEquals(104, ReturnCode.ERROR__USAGE__INVALID_CMDLINE.getReturnCode());
	}

	@Test
	public void mandatoryOptionMissing() {
		// Only the flag is given, so the mandatory "file" option is missing.
		assertSame(ReturnCode.ERROR__USAGE__OPTION_REQUIRED, parser.parse(new String[] { "-tool", "-v" }));
	}

	@Test
	public void serviceRequiredAndExclusive() {
		// Without a service key, parsing fails. The tool service with -version is exclusive.
		// -version given twice, in different case, counts as one and succeeds.
		assertSame(ReturnCode.ERROR__USAGE__SERVICETYPE_REQUIRED, parser.parse(new String[] { "-file", "a.xml" }));
		assertSame(ReturnCode.ERROR__USAGE__SERVICETYPE_EXCLUSIVE, parser.parse(new String[] { "-tool", "-version" }));
		assertSame(ReturnCode.SUCCESS, parser.parse(new String[] { "-version", "-VERSION" }));
	}
}
