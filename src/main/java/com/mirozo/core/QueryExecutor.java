/*
 * Opens the socket, sends the startup packet and completes authentication in the constructor, then
 * serves queries as request/response exchanges: each query method sends a message and
 * processResults reads until ReadyForQuery ('Z'). receive reads each incoming message whole into
 * msg, and getInt, getShort and getString walk it by advancing pos, so they must be called in the
 * message's field order. A server error is stored in error and thrown only once 'Z' arrives, which
 * keeps the stream in step for the next exchange. The synchronized methods share the socket and
 * this parse state; cancel opens a socket of its own and takes no lock.
 */
package com.mirozo.core;

import com.mirozo.util.KSQLException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Speaks version 3 of the frontend/backend protocol over one socket: startup and authentication,
 * simple queries, COPY FROM STDIN, cancel requests and termination.
 */
public class QueryExecutor
{
    /**
     * 3 << 16: major version 3, minor 0, sent as the first field of the startup packet.
     */
    private static final int PROTOCOL_VERSION = 196608;
    /**
     * Sent where the protocol version would be, so the server reads the packet as a cancel
     * request; it equals 1234 << 16 | 5678.
     */
    private static final int CANCEL_REQUEST_CODE = 80877102;

    private BaseConnection connection;
    private String host;
    private int port;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private Charset encoding = Charset.forName("UTF-8");
    private Hashtable parameterStatus = new Hashtable();
    /**
     * Process id and secret key from the server's 'K' message; cancel must present both.
     */
    private int backendPid;
    private int backendKey;
    /**
     * Status byte of the last ReadyForQuery: 'I' idle, 'T' in a transaction, 'E' in a failed one.
     */
    private char transactionState = 'I';
    private boolean copying = false;
    private SQLWarning warnings;
    /**
     * The first error of the current exchange, held until 'Z' so the server's remaining messages
     * are still read.
     */
    private SQLException error;

    // the message being read and the read position in it
    private byte[] msg;
    private int pos;

    public QueryExecutor(BaseConnection connection, String host, int port, String database, String user, String password) throws SQLException
    {
        this.connection = connection;
        this.host = host;
        this.port = port;
        try
        {
            socket = new Socket(host, port);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

            // The startup packet has no type byte; its body is the version, then name/value C
            // strings closed by one extra zero byte. client_encoding UTF8 matches the fixed UTF-8
            // charset used here to encode and decode.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            new DataOutputStream(body).writeInt(PROTOCOL_VERSION);
            String[] params = {"user", user, "database", database, "client_encoding", "UTF8", "DateStyle", "ISO", "TimeZone", TimeZone.getDefault().getID()};
            for (int i = 0; i < params.length; i++)
                body.write(cstring(params[i]));
            body.write(0);
            send(0, body.toByteArray());

            // Authentication requests, key data and parameter status messages come until the first
            // ReadyForQuery.
            for (;;)
            {
                int type = receive();
                if (type == 'R')
                    authenticate(getInt(), user, password);
                else if (type == 'K')
                {
                    backendPid = getInt();
                    backendKey = getInt();
                }
                else if (type == 'Z')
                    break;
                else
                    handleCommon(type);
                // During startup an error is thrown at once rather than waited on at 'Z'.
                if (error != null)
                    throw takeError();
            }
            // After the break, msg still holds the 'Z' body, whose single byte is the transaction
            // status.
            transactionState = (char)msg[0];
        }
        catch (IOException e)
        {
            close();
            throw new KSQLException("mirozo.io", e.toString());
        }
        catch (SQLException e)
        {
            close();
            throw e;
        }
    }

    private void authenticate(int code, String user, String password) throws IOException, SQLException
    {
        if (code == 0)
            return;
        if (password == null)
            password = "";
        if (code == 3)
            send('p', cstring(password));
        else if (code == 5)
        {
            // For code 5, the four salt bytes follow the code that getInt has already consumed.
            byte[] salt = new byte[4];
            System.arraycopy(msg, pos, salt, 0, 4);
            // The reply is "md5" followed by md5hex(md5hex(password + user) + salt), with the
            // inner digest taken as its hex text.
            String inner = md5Hex((password + user).getBytes(encoding), null);
            send('p', cstring("md5" + md5Hex(inner.getBytes(encoding), salt)));
        }
        else
            throw new KSQLException("mirozo.conn.auth", new Integer(code));
    }

    private static String md5Hex(byte[] data, byte[] salt) throws SQLException
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            if (salt != null)
                md.update(salt);
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++)
            {
                // The mask undoes sign extension: byte 0xA5 is -91, shifting gives -6, and & 0xF
                // leaves 10, printed 'a', then '5'.
                sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
                sb.append(Character.forDigit(digest[i] & 0xF, 16));
            }
            return sb.toString();
        }
        catch (java.security.NoSuchAlgorithmException e)
        {
            throw new KSQLException("mirozo.conn.auth", "MD5");
        }
    }

    /**
     * Runs one simple query. The result is the first row set the server sent, or else the last
     * command's status and count; a server error is thrown once the server is ready again. An
     * open COPY is finished first, its rows kept.
     */
    public synchronized ResultSet execute(String sql, BaseStatement statement) throws SQLException
    {
        // The open COPY is ended with CopyDone; passing no statement makes its result come back as
        // null.
        if (copying)
            endCopy(null, null);
        sendQuery(sql);
        return processResults(statement, false);
    }

    /**
     * Sends a COPY ... FROM STDIN and returns once the server waits for the copy data.
     */
    public synchronized void startCopy(String sql) throws SQLException
    {
        sendQuery(sql);
        // Returns at CopyInResponse ('G'); if the server sends an error instead, it is thrown at
        // 'Z' and copying stays false.
        processResults(null, true);
        copying = true;
    }

    public synchronized void copyData(byte[] data) throws SQLException
    {
        try
        {
            send('d', data);
        }
        catch (IOException e)
        {
            throw new KSQLException("mirozo.io", e.toString());
        }
    }

    /**
     * Ends an open COPY: with a null message it is finished and its rows kept, otherwise it is
     * aborted with that message and the server's answering error is thrown.
     */
    public synchronized ResultSet endCopy(String failMessage, BaseStatement statement) throws SQLException
    {
        // Cleared before sending, so a failed write still leaves the executor out of copy mode.
        copying = false;
        try
        {
            if (failMessage == null)
                send('c', new byte[0]);
            else
                send('f', cstring(failMessage));
        }
        catch (IOException e)
        {
            throw new KSQLException("mirozo.io", e.toString());
        }
        return processResults(statement, false);
    }

    private void sendQuery(String sql) throws SQLException
    {
        if (socket == null)
            throw new KSQLException("mirozo.conn.closed");
        try
        {
            send('Q', cstring(sql));
        }
        catch (IOException e)
        {
            throw new KSQLException("mirozo.io", e.toString());
        }
    }

    private ResultSet processResults(BaseStatement statement, boolean untilCopyIn) throws SQLException
    {
        // fields and rows follow the row set being read; resultFields, resultRows and the status
        // values hold what will be returned.
        Field[] fields = null;
        Vector rows = null;
        Field[] resultFields = null;
        Vector resultRows = null;
        String status = null;
        int updateCount = -1;
        long insertOID = 0;
        try
        {
            for (;;)
            {
                int type = receive();
                switch (type)
                {
                case 'T':
                    // For each column: the name, then table oid and column number skipped (6
                    // bytes), type oid, size and typmod, then the format code skipped (2 bytes).
                    fields = new Field[getShort()];
                    for (int i = 0; i < fields.length; i++)
                    {
                        String name = getString();
                        pos += 6;
                        int oid = getInt();
                        int length = getShort();
                        int mod = getInt();
                        pos += 2;
                        fields[i] = new Field(connection, name, oid, length, mod);
                    }
                    rows = new Vector();
                    break;
                case 'D':
                    byte[][] tuple = new byte[getShort()][];
                    for (int i = 0; i < tuple.length; i++)
                    {
                        // A length of -1 marks SQL NULL and leaves that slot null.
                        int len = getInt();
                        if (len >= 0)
                        {
                            tuple[i] = new byte[len];
                            System.arraycopy(msg, pos, tuple[i], 0, len);
                            pos += len;
                        }
                    }
                    rows.addElement(tuple);
                    break;
                case 'C':
                    // "INSERT 0 3" gives count 3 and oid 0, "SELECT 5" gives count 5, and "BEGIN"
                    // gives count 0 since its last word is not a number. A command without rows
                    // leaves resultFields null, so the next completion overwrites these values.
                    if (resultFields == null)
                    {
                        status = getString();
                        String[] words = status.split(" ");
                        updateCount = words[words.length - 1].matches("[0-9]+") ? Integer.parseInt(words[words.length - 1]) : 0;
                        if (words[0].equals("INSERT") && words.length == 3)
                            insertOID = Long.parseLong(words[1]);
                        resultFields = fields;
                        resultRows = rows;
                    }
                    // Reset so that a following command without a row description does not reuse
                    // these columns.
                    fields = null;
                    break;
                case 'I':
                    if (resultFields == null)
                        status = "";
                    break;
                case 'G':
                    if (untilCopyIn)
                        return null;
                    // A COPY FROM STDIN reached through execute is refused with CopyFail; the
                    // server's resulting error is thrown at 'Z'.
                    send('f', cstring("COPY FROM STDIN needs the driver's copy support"));
                    break;
                case 'Z':
                    transactionState = (char)msg[0];
                    if (error != null)
                        throw takeError();
                    if (statement == null)
                        return null;
                    return statement.createResultSet(resultFields, resultRows == null ? new Vector() : resultRows, status, updateCount, insertOID, false);
                default:
                    handleCommon(type);
                }
            }
        }
        catch (IOException e)
        {
            throw new KSQLException("mirozo.io", e.toString());
        }
    }

    /**
     * Messages that may come at any time: errors, notices, parameter changes and notifications.
     */
    private void handleCommon(int type) throws SQLException
    {
        // For 'S', Java evaluates the arguments left to right, so put gets the name and then the
        // value. 'A' notifications are ignored, and any other type throws at once.
        if (type == 'E' || type == 'N')
        {
            String message = null;
            String state = null;
            // Each field is a one-byte code and a C string, and a zero byte ends the list; only
            // the message ('M') and the SQLSTATE ('C') are kept.
            while (msg[pos] != 0)
            {
                byte code = msg[pos++];
                String value = getString();
                if (code == 'M')
                    message = value;
                else if (code == 'C')
                    state = value;
            }
            // Notices become chained warnings; of errors, only the first per exchange is kept.
            if (type == 'N')
            {
                SQLWarning warning = new SQLWarning(message, state);
                // setNextWarning appends at the end of the chain, so warnings stay in arrival
                // order.
                if (warnings == null)
                    warnings = warning;
                else
                    warnings.setNextWarning(warning);
            }
            else if (error == null)
                error = new SQLException(message, state);
        }
        else if (type == 'S')
            parameterStatus.put(getString(), getString());
        else if (type != 'A')
            throw new KSQLException("mirozo.io", "unexpected message " + (char)type);
    }

    private SQLException takeError()
    {
        SQLException e = error;
        error = null;
        return e;
    }

    /**
     * Asks the server, over a connection of its own, to cancel what this connection is running.
     */
    public void cancel() throws SQLException
    {
        try
        {
            // Not synchronized, so another thread can call it while execute holds the lock; the 16
            // is the length of this four-integer packet.
            Socket cancelSocket = new Socket(host, port);
            DataOutputStream cancelOut = new DataOutputStream(cancelSocket.getOutputStream());
            cancelOut.writeInt(16);
            cancelOut.writeInt(CANCEL_REQUEST_CODE);
            cancelOut.writeInt(backendPid);
            cancelOut.writeInt(backendKey);
            cancelOut.flush();
            // Waits until the server answers or closes the socket before closing it.
            cancelSocket.getInputStream().read();
            cancelSocket.close();
        }
        catch (IOException e)
        {
            throw new KSQLException("mirozo.io", e.toString());
        }
    }

    public synchronized void close()
    {
        if (socket == null)
            return;
        try
        {
            // Terminate is sent before closing and write failures are ignored; a null socket makes
            // isClosed true and later queries fail.
            send('X', new byte[0]);
            socket.close();
        }
        catch (IOException e)
        {
        }
        socket = null;
    }

    public boolean isClosed()
    {
        return socket == null;
    }

    public String getParameterStatus(String name)
    {
        return (String)parameterStatus.get(name);
    }

    public boolean isCopying()
    {
        return copying;
    }

    public boolean inTransaction()
    {
        // Both 'T' and 'E' count as being in a transaction.
        return transactionState != 'I';
    }

    public Charset getEncoding()
    {
        return encoding;
    }

    public SQLWarning getWarnings()
    {
        return warnings;
    }

    public void clearWarnings()
    {
        warnings = null;
    }

    private void send(int type, byte[] body) throws IOException
    {
        // Type 0 means no type byte, as the startup packet needs; the length counts its own four
        // bytes and the body, but not the type byte.
        if (type != 0)
            out.write(type);
        out.writeInt(body.length + 4);
        out.write(body);
        out.flush();
    }

    private int receive() throws IOException
    {
        int type = in.read();
        if (type < 0)
            throw new EOFException();
        // The length includes its own four bytes, so the body is four bytes shorter.
        msg = new byte[in.readInt() - 4];
        in.readFully(msg);
        pos = 0;
        return type;
    }

    private byte[] cstring(String s)
    {
        byte[] b = s.getBytes(encoding);
        // The new array is zero-filled, so its last byte is the terminator.
        byte[] c = new byte[b.length + 1];
        System.arraycopy(b, 0, c, 0, b.length);
        return c;
    }

    private int getInt()
    {
        int v = ((msg[pos] & 0xFF) << 24) | ((msg[pos + 1] & 0xFF) << 16) | ((msg[pos + 2] & 0xFF) << 8) | (msg[pos + 3] & 0xFF);
        pos += 4;
        return v;
    }

    private int getShort()
    {
        // The short cast sign-extends, so 0xFFFF reads as -1.
        int v = (short)(((msg[pos] & 0xFF) << 8) | (msg[pos + 1] & 0xFF));
        pos += 2;
        return v;
    }

    private String getString()
    {
        int end = pos;
        while (msg[end] != 0)
            end++;
        String s = new String(msg, pos, end - pos, encoding);
        pos = end + 1;
        return s;
    }
}
