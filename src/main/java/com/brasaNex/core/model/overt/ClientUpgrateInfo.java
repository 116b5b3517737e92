package com.brasaNex.core.model.overt;

/**
 * App upgrade offer: m_updateState -1 error, 0 none, 1 optional, 2 forced.
 */
public class ClientUpgrateInfo {
    public int m_updateState;
    public String m_desc;
    public String m_downUrl;
    public String m_newVersion;
    public long m_packetSize;
}
