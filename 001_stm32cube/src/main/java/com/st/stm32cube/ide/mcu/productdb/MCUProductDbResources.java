package com.st.stm32cube.ide.mcu.productdb;

import com.st.stm32cube.common.ecosystemintegration.core.MarketingStatusEnum;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetObject;
import com.st.stm32cube.ide.mcu.productdb.core.ITargetPart;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.productdb.core.Serie;
import com.st.stm32cube.ide.mcu.productdb.core.TargetsDefinitionFileParser;
import com.st.stm32cube.ide.mcu.productdb.registry.ProductDbAccessProvider;
import com.st.stm32cube.ide.mcu.productdb.registry.ProductDbRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The <code>resource</code> Singleton holds the target definitions.
 */
public final class MCUProductDbResources {

    /**
     * volatile is what the double-checked locking in getInstance relies on, so that no thread sees
     * a partially built instance.
     */
    private static volatile MCUProductDbResources resource = null;

    /**
     * When set, only this file is parsed and the registry providers are skipped entirely.
     */
    private static File testOrientedSupportedTargetsBoardDefFile;

    /** For test purpose only: repository of resources taken from "backdoor" on filesystem (directory, .zip archive) */
    protected static File testOrientedResourcesBackDoorRepository;

    /**
     * Name of the environment variable that may contain a path to the repository of resources taken
     * from "backdoor" on filesystem (directory, .zip archive).
     */
    public static final String ENV_STM32CUBEIDE_RESOURCES = "STM32CUBEIDE_RESOURCES";

    /**
     * The sets without obsolete entries start empty and are filled from the
     * "IncludingObsoleteOnes" sets by filterObsoleteTargets.
     */
    private Set<Board> supportedBoardSet = new HashSet<>();
    private Set<Board> supportedIncludingObsoleteOnesBoardSet = new HashSet<>();
    private Set<Mcu> supportedMcuSet = new HashSet<>();
    private Set<Mcu> supportedIncludingObsoleteOnesMcuSet = new HashSet<>();
    private Set<Serie> supportedSerieSet = new HashSet<>();
    private Set<Serie> supportedIncludingObsoleteOnesSerieSet = new HashSet<>();

    /**
     *  Resource is a Singleton
     */
    private MCUProductDbResources() {
        // filling lists from Xml files
        loadSupportedTargets();
    }

    /**
     * Retrieves the Singleton <code>resource</code> instance.
     *
     * @return the resource.
     */
    public static final MCUProductDbResources getInstance() {
        // The unlocked first check keeps the common path free of locking; the second check under
        // the lock stops two threads from both constructing.
        if (resource == null) {
            synchronized (MCUProductDbResources.class) {
                // Double check idiom for thread safe Singleton
                if (resource == null) {
                    // Construction parses every definition file, so the first caller bears the
                    // loading cost, including any error dialogs.
                    resource = new MCUProductDbResources();
                }
            }
        }

        return resource;
    }


    /**
     * Fills the sets of non-obsolete targets from the sets including obsolete ones.
     */
    private void filterObsoleteTargets() {
        // The filtered sets are cleared first so repeated calls rebuild them instead of
        // accumulating entries.
        supportedSerieSet.clear();
        supportedMcuSet.clear();
        supportedBoardSet.clear();

        // Each kind is filtered on its own status only; an MCU is kept even when its series is
        // obsolete.
        for (Serie serie : supportedIncludingObsoleteOnesSerieSet) {
            if (!serie.getMarketingStatus().equals(MarketingStatusEnum.OBSOLETE)) {
                supportedSerieSet.add(serie);
            }
        }

        for (Mcu mcu : supportedIncludingObsoleteOnesMcuSet) {
            if (!mcu.getMarketingStatus().equals(MarketingStatusEnum.OBSOLETE)) {
                supportedMcuSet.add(mcu);
            }
        }

        for (Board board : supportedIncludingObsoleteOnesBoardSet) {
            if (!board.getMarketingStatus().equals(MarketingStatusEnum.OBSOLETE)) {
                supportedBoardSet.add(board);
            }
        }
    }

    /**
     * Loads supported targets from XML files.
     */
    private void loadSupportedTargets() {
        if (testOrientedSupportedTargetsBoardDefFile != null) { // For junit purpose only
            // If the test file fails to parse, the error is logged and shown in a dialog, and the
            // sets stay empty instead of the constructor failing.
            try (InputStream is = new FileInputStream(testOrientedSupportedTargetsBoardDefFile)) {
                // parsing supportedTargets file
                TargetsDefinitionFileParser targetParser = new TargetsDefinitionFileParser();
                targetParser.parse(is);
                supportedIncludingObsoleteOnesSerieSet.addAll(targetParser.getSeries());
                supportedIncludingObsoleteOnesMcuSet.addAll(targetParser.getMcus());
                supportedIncludingObsoleteOnesBoardSet.addAll(targetParser.getBoards());
            } catch (IOException | SAXException | ParserConfigurationException e) {
                MCULoggerPlugin.logException(MCUProductDbPlugin.getUniqueIdentifier(), e,
                        "Failed to load " + testOrientedSupportedTargetsBoardDefFile.getAbsolutePath()); //$NON-NLS-1$
                MCULoggerPlugin.errorDialog(MCUProductDbPlugin.getUniqueIdentifier(),
                        UiMessages.ProductDb_Loading_InternalError_BoardDefinition_Dialog_Title,
                        UiMessages.ProductDb_Loading_InternalError_BoardDefinition_Dialog_Msg, e);
            }
        } else {
            // All files from all providers are merged into the same sets; entries that compare
            // equal across files collapse into one.
            for (ProductDbAccessProvider supportedTargetsBoardDefProvider : ProductDbRegistry.getInstance()
                    .getTargetProviders()) {
                for (URL supportedTargetsBoardDefUrl : supportedTargetsBoardDefProvider.getUrls()) {
                    // The stream is closed even when parsing throws; a failing file is logged and
                    // reported, and the loop continues with the next URL.
                    try (InputStream is = supportedTargetsBoardDefUrl.openStream()) {
                        // parsing supportedTargets file
                        TargetsDefinitionFileParser targetParser = new TargetsDefinitionFileParser();
                        targetParser.parse(is);
                        supportedIncludingObsoleteOnesSerieSet.addAll(targetParser.getSeries());
                        supportedIncludingObsoleteOnesMcuSet.addAll(targetParser.getMcus());
                        supportedIncludingObsoleteOnesBoardSet.addAll(targetParser.getBoards());
                    } catch (IOException | SAXException | ParserConfigurationException e) {
                        MCULoggerPlugin.logException(MCUProductDbPlugin.getUniqueIdentifier(), e,
                                "Failed to load " + supportedTargetsBoardDefUrl.toString()); //$NON-NLS-1$
                        MCULoggerPlugin.errorDialog(MCUProductDbPlugin.getUniqueIdentifier(),
                                UiMessages.ProductDb_Loading_InternalError_BoardDefinition_Dialog_Title,
                                UiMessages.ProductDb_Loading_InternalError_BoardDefinition_Dialog_Msg, e);
                    }
                }
            }
        }
    }

    /**
     *
     * @return a Set of supported {@link Board} in our database
     */
    public Set<Board> getSupportedBoards() {
        // Passes true, so the returned set includes obsolete boards.
        return getSupportedBoards(true);
    }

    /**
     *
     * @return a Set of supported {@link Board} in our database
     */
    private Set<Board> getSupportedBoards(boolean includingObsoleteBoards) {
        // The filtered set is built lazily on first request; if no board is non-obsolete it stays
        // empty, and every call runs the filter again.
        if (!includingObsoleteBoards) {
            if (supportedBoardSet.isEmpty()) {
                filterObsoleteTargets();
            }

            // The stored set itself is returned, so a caller that changes it also changes later
            // lookups.
            return supportedBoardSet;
        }

        return supportedIncludingObsoleteOnesBoardSet;
    }

    /**
     *
     * @return a Set of supported {@link Mcu} in our database
     */
    public Set<Mcu> getSupportedMcus() {
        return getSupportedMcus(true);
    }

    /**
     *
     * @return a Set of supported {@link Mcu} in our database
     */
    private Set<Mcu> getSupportedMcus(boolean includingObsoleteMcus) {
        if (!includingObsoleteMcus) {
            if (supportedMcuSet.isEmpty()) {
                filterObsoleteTargets();
            }

            return supportedMcuSet;
        }

        return supportedIncludingObsoleteOnesMcuSet;
    }

    /**
     *
     * @return A Set of supported {@link Serie}s in our database
     */
    public Set<Serie> getSupportedSeries() {
        return getSupportedSeries(true);
    }

    /**
     *
     * @return A Set of supported {@link Serie}s in our database
     */
    private Set<Serie> getSupportedSeries(boolean includingObsoleteSeries) {
        if (!includingObsoleteSeries) {
            if (supportedSerieSet.isEmpty()) {
                filterObsoleteTargets();
            }

            return supportedSerieSet;
        }

        return supportedIncludingObsoleteOnesSerieSet;
    }

    /**
     * Returns the target object corresponding to the supplied Board or MCU name.
     * The matching is done in a case insensitive way.
     *
     * @param targetName
     *           the name of the board or MCU to get
     * @return
     *           the corresponding target object or <code>null</code>
     */
    public ITargetObject getTarget(String targetName) {
        return getTarget(targetName, false);
    }

    /**
     * Returns the target object corresponding to the supplied Board or MCU name.
     * The matching is case insensitive unless <code>strict</code> is <code>true</code>.
     *
     * @param targetName
     *            the name of the board or MCU to get
     * @param strict
     *           if <code>true</code> then we do a case sensitive matching;
     *           otherwise a case insensitive one is performed.
     * @return
     *           the corresponding target object or <code>null</code>
     */
    public ITargetObject getTarget(String targetName, boolean strict) {
        // A null or empty name returns null without scanning any set.
        if ((targetName == null) || targetName.isEmpty()) {
            return null;
        }

        // Boards are checked before MCUs, so a name matching both resolves to the board.
        ITargetObject target = getInstance().getBoard(targetName, strict);
        if (target != null) {
            return target;
        }

        target = getInstance().getMcu(targetName, strict);
        if (target != null) {
            return target;
        }

        return null;
    }

    /**
     * Returns the board corresponding to the supplied board name.
     * The matching is done in a case insensitive way.
     *
     * @param boardName
     *           the name of the board to get
     * @return
     *           the corresponding board or <code>null</code>
     */
    public Board getBoard(String boardName) {
        return getBoard(boardName, false);
    }

    /**
     * Returns the board corresponding to the supplied board name.
     * The matching is case insensitive unless <code>strict</code> is <code>true</code>.
     *
     * @param boardName
     *            the name of the board to get
     * @param strict
     *           if <code>true</code> then we do a case sensitive matching;
     *           otherwise a case insensitive one is performed.
     * @return
     *           the corresponding board or <code>null</code>
     */
    public Board getBoard(String boardName, boolean strict) {
        if ((boardName == null) || boardName.isEmpty()) {
            return null;
        }

        // This is a linear scan in HashSet order, which is not fixed; if a case-insensitive name
        // matches several boards, which one is returned is not defined.
        for (Board board : getSupportedBoards()) {
            if (strict) {
                if (boardName.equals(board.getName())) {
                    return board;
                }
            } else {
                if (boardName.equalsIgnoreCase(board.getName())) {
                    return board;
                }
            }
        }

        return null;
    }

    /**
     * Returns the Mcu corresponding to the supplied MCU name.
     * The matching is done in a case insensitive way.
     *
     * @param mcuName
     *          the name of the MCU to get
     * @return
     *           the corresponding MCU or <code>null</code>
     */
    public Mcu getMcu(String mcuName) {
        return getMcu(mcuName, false);
    }

    /**
     * Returns the mcu corresponding to the supplied MCU name.
     * The matching is case insensitive unless <code>strict</code> is <code>true</code>.
     *
     * @param mcuName
     *            the name of the MCU to get
     * @param strict
     *           if <code>true</code> then we do a case sensitive matching;
     *           otherwise a case insensitive one is performed.
     * @return
     *           the corresponding MCU or <code>null</code>
     */
    public Mcu getMcu(String mcuName, boolean strict) {
        if ((mcuName == null) || mcuName.isEmpty()) {
            return null;
        }

        // The scan includes obsolete MCUs, because getSupportedMcus passes true.
        for (Mcu mcu : getSupportedMcus()) {
            if (strict) {
                if (mcu.getName().equals(mcuName)) {
                    return mcu;
                }
            } else {
                if (mcu.getName().equalsIgnoreCase(mcuName)) {
                    return mcu;
                }
            }
        }

        return null;
    }

    /**
     * Returns the Serie corresponding to the supplied Serie name.
     * The matching is case insensitive.
     *
     * @param serieName
     *            the Name of the Serie to get
     * @return
     *           the corresponding Serie or <code>null</code>
     */
    public Serie getSerie(String serieName) {
        if ((serieName == null) || serieName.isEmpty()) {
            return null;
        }

        // Matching here is always case-insensitive, and obsolete series are searched too.
        for (Serie serie : getSupportedSeries()) {
            if (serie.getName().equalsIgnoreCase(serieName)) {
                return serie;
            }
        }

        return null;
    }

    /**
     *
     * @return A set of supported target parts, that is {@link Mcu}, {@link Board} or {@link Serie}
     */
    public Set<ITargetPart> getSupportedTargetParts() {
        return getSupportedTargetParts(true);
    }

    /**
     *
     * @return A set of supported target parts, that is {@link Mcu}, {@link Board} or {@link Serie}
     */
    private Set<ITargetPart> getSupportedTargetParts(boolean includObsoleteTargets) {
        // A new set is built on every call, so callers may change it without touching the stored
        // sets.
        Set<ITargetPart> targetSet = new HashSet<>();
        targetSet.addAll(getSupportedSeries(includObsoleteTargets));
        targetSet.addAll(getSupportedBoards(includObsoleteTargets));
        targetSet.addAll(getSupportedMcus(includObsoleteTargets));
        return targetSet;
    }

    /**
     * For junit test purpose only, to set the file containing supported targets.
     *
     * @param supportedTargetsBoardDefFile
     *            the file containing supported targets
     */
    public static void setTestOrientedSupportedTargetsBoardDefFile(
            File supportedTargetsBoardDefFile) {
        testOrientedSupportedTargetsBoardDefFile = supportedTargetsBoardDefFile;
        // Clearing the singleton makes the next getInstance reload from the new file; an instance
        // a caller already holds keeps its old data.
        resource = null;
    }

    /**
     * For junit test purpose only, to set a directory containing ProductDB resources.
     *
     * @param resourcesBackDoorRepository File "pointing" to a repository directory
     */
    public static void setTestOrientedResourcesBackDoorRepository(File resourcesBackDoorRepository) {
        testOrientedResourcesBackDoorRepository = resourcesBackDoorRepository;
        // The singleton is reset the same way, so the next getInstance builds a fresh instance
        // after this change.
        resource = null;
    }
}
