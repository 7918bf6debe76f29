/*
 * Holds one session with a MidaDex server. updateConnectionSettings tells the SDK that URL is
 * required and UID, PWD, Timeout and UseKeyLookup are optional. connect then reads those settings,
 * opens the MidaDex client and records the server version and the user as properties. The client
 * is null until connect succeeds and again after disconnect, so getMidaDex and midadexVersion only
 * give a usable answer in between. The query code reads the client and the key-lookup flag through
 * this object.
 */
package com.talrotix.jdbc.core;

import com.midadex.MidaDex;
import com.midadex.MidaDexException;
import com.simba.dsi.core.impl.DSIConnection;
import com.simba.dsi.core.interfaces.IStatement;
import com.simba.dsi.core.utilities.ConnSettingRequestMap;
import com.simba.dsi.core.utilities.ConnSettingResponseMap;
import com.simba.dsi.core.utilities.Variant;
import com.simba.support.LogUtilities;
import com.simba.support.exceptions.ErrorException;

/**
 * Talrotix-specific implementation of DSIConnection: a session with a MidaDex server, opened with
 * the URL, UID, PWD and Timeout settings.
 */
public class KiConnection extends DSIConnection
{
    /**
     * Created only in connect and cleared by disconnect, so before a successful connect getMidaDex
     * returns null.
     */
    private MidaDex m_midadex;
    private boolean m_useKeyLookup;

    KiConnection(KiEnvironment environment) throws ErrorException
    {
        super(environment);
        setProperty(41, new Variant(Variant.TYPE_STRING, "MidaDex"));
    }

    @Override
    public ConnSettingResponseMap updateConnectionSettings(ConnSettingRequestMap request)
    {
        LogUtilities.logFunctionEntrance(getConnectionLog(), request);
        ConnSettingResponseMap response = new ConnSettingResponseMap();
        verifyRequiredSetting(KiPropertyKey.KI_URL, request, response);
        verifyOptionalSetting(KiPropertyKey.KI_USERNAME, request, response);
        verifyOptionalSetting(KiPropertyKey.KI_PASSWORD, request, response);
        verifyOptionalSetting(KiPropertyKey.KI_TIMEOUT, request, response);
        verifyOptionalSetting(KiPropertyKey.KI_USE_KEY_LOOKUP, request, response);
        return response;
    }

    @Override
    public void connect(ConnSettingRequestMap request) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog(), request);
        String url = getRequiredSetting(KiPropertyKey.KI_URL, request).getString();
        Variant user = getOptionalSetting(KiPropertyKey.KI_USERNAME, request);
        Variant password = getOptionalSetting(KiPropertyKey.KI_PASSWORD, request);
        Variant timeout = getOptionalSetting(KiPropertyKey.KI_TIMEOUT, request);
        Variant keyLookup = getOptionalSetting(KiPropertyKey.KI_USE_KEY_LOOKUP, request);
        // True only for "1", or for "true" in any case; an absent setting or a value such as "yes"
        // or "on" leaves it false.
        m_useKeyLookup = keyLookup != null
            && (keyLookup.getString().equals("1") || keyLookup.getString().equalsIgnoreCase("true"));
        try {
            // An absent Timeout is passed as 0, and an absent UID or PWD as null.
            m_midadex = new MidaDex(url, user == null ? null : user.getString(),
                password == null ? null : password.getString(), timeout == null ? 0 : timeout.getInt());
        } catch (MidaDexException e) {
            LogUtilities.logError(e, getConnectionLog());
            // throwGeneralException always throws, so when the client cannot be opened the
            // properties below are never set and m_midadex is never read while null. Only the
            // exception's own message is kept, not its causes.
            KiDriver.throwGeneralException(KiDriver.extractMessage(e, false));
        }
        setProperty(42, new Variant(Variant.TYPE_STRING, m_midadex.getServerVersion()));
        if (user != null) {
            setProperty(139, new Variant(Variant.TYPE_STRING, user.getString()));
        }
    }

    /**
     * @return the MidaDex client of this connection
     */
    public MidaDex getMidaDex()
    {
        return m_midadex;
    }

    /**
     * @return whether the UseKeyLookup setting asks for key lookups
     */
    public boolean useKeyLookup()
    {
        return m_useKeyLookup;
    }

    /**
     * @return the version of the MidaDex server
     */
    public VersionObject midadexVersion()
    {
        // Parses the server's version string again on each call. Calling it without an open client
        // throws NullPointerException.
        return new VersionObject(m_midadex.getServerVersion());
    }

    @Override
    public IStatement createStatement() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        return new KiStatement(this);
    }

    @Override
    public void disconnect()
    {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        // The null check makes a second disconnect, or one without a successful connect, do
        // nothing.
        if (m_midadex != null) {
            m_midadex.close();
            m_midadex = null;
        }
    }
}
