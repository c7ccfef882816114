package com.st.stm32cube.common.ecosystemintegration.core;

import java.util.Locale;

/**
 * Marketing status of a resource.<br>
 * Use standard 'ACTIVE' by default.<br>
 * Standard names should always be displayed to the user, while all marketing
 * status enumeration can be used internally for ordering by severity for instance.
 * Note the order in which these enumerations are defined defines their 'weight'.
 */
public enum MarketingStatusEnum
{
    /**
     * Declaration order sets each constant's ordinal, which enum comparisons and sorting use as
     * its weight. Reordering these changes every ordering by severity, from ST_INSIDER lowest to
     * OBSOLETE highest.
     */
    ST_INSIDER, PREVIEW, NEW, ACTIVE, DEPRECATED, OBSOLETE;
    
    /**
     * @name Multi-case utility function
     * 
     * Convert the given string (with any case) to an instance of
     * this enumeration.<br>
     * <b>Do NOT use valueOf() function in this COM package, as it would not be able to handle all given marketing status strings</b>.
     * 
     * @param marketingStatusStr Marketting status, from descriptor file for instance, of any case.
     * 
     * @return At status as enumeration instance or null if it cannot be identified as a valid marketting status.
     */
    public static MarketingStatusEnum fromString(final String marketingStatusStr)
    {
        MarketingStatusEnum marketingStatusOut = null;
        
        if (marketingStatusStr != null)
        {
            // Lowercasing with Locale.ENGLISH keeps matching stable under any default locale,
            // where a locale-specific lowercasing of "I" would miss "active" or "st insider".
            switch (marketingStatusStr.toLowerCase(Locale.ENGLISH))
            {
                // Each toString() text, lowercased, hits one of these cases, so
                // fromString(x.toString()) returns x for all six constants.
                case "st insider":
                    marketingStatusOut = MarketingStatusEnum.ST_INSIDER;
                    break;
                    
                // Several input names share one constant, so "nrnd", "evaluation" and "proposal"
                // are read in but always printed back under the standard name.
                case "nrnd":
                case "deprecated":
                    marketingStatusOut = MarketingStatusEnum.DEPRECATED;
                    break;
                    
                case "obsolete":
                    marketingStatusOut = MarketingStatusEnum.OBSOLETE;
                    break;
                    
                case "active":
                case "evaluation":
                    marketingStatusOut = MarketingStatusEnum.ACTIVE;
                    break;
                    
                case "new":
                    marketingStatusOut = MarketingStatusEnum.NEW;
                    break;
                    
                case "preview":
                case "proposal":
                    marketingStatusOut = MarketingStatusEnum.PREVIEW;
                    break;
                    
                // An unknown name yields null rather than the default, so callers must fall back
                // to getDefault() themselves.
                default:
                    // all others are returned as null
                    break;
            }
        }
        
        return marketingStatusOut;
    }
    
    @Override
    public String toString() {
        // The constant name is kept only for a constant without a case below; all six currently
        // have one.
        String marketingStatusRet = super.toString();
        
        switch(this)
        {
            case ST_INSIDER:
                marketingStatusRet = "ST Insider";
                break;
                
            case DEPRECATED:
                marketingStatusRet = "Deprecated";
                break;
                
            case OBSOLETE:
                marketingStatusRet = "Obsolete";
                break;
                
            case ACTIVE:
                marketingStatusRet = "Active";
                break;
                
            case NEW:
                marketingStatusRet = "New";
                break;
                
            case PREVIEW:
                marketingStatusRet = "Preview";
                break;
                
            default:
                // nothing
                break;
        }
        
        return marketingStatusRet;
    }
    
    /**
     * @return Default marketing status as the one considered as standard, if statement pm status is not available.
     */
    public static MarketingStatusEnum getDefault()
    {
        return ACTIVE;
    }
}
