package com.mirozo.tableBuffer;

import com.mirozo.Driver;

import java.sql.SQLException;

/**
 * Sends the rows buffered in a CopyIn to the server with the COPY protocol.
 */
public class CopyInstruction
{
    private CopyIn copyIn;
    private boolean isBeginCopy = false;

    public CopyInstruction(CopyIn copyIn)
    {
        this.copyIn = copyIn;
    }

    public boolean getIsBeginCopy()
    {
        return isBeginCopy;
    }

    public void CopyData(boolean flag) throws SQLException { throw Driver.notImplemented(); }

    public void CopyDone() throws SQLException { throw Driver.notImplemented(); }

    public void CopyFail(String errMsg) throws SQLException { throw Driver.notImplemented(); }
}
