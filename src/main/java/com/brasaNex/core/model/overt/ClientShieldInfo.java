package com.brasaNex.core.model.overt;

/**
 * Feature shield flags from the core-main response ("testTryHs", "testTryHcs"), stored as JSON.
 */
public class ClientShieldInfo {
    public boolean m_mainShield;
    public boolean m_versionShield;
    public boolean m_showMoney;
}
