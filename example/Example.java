/*
 * Connects with the URL, user and optional password from the command line, recreates example_items
 * and fills it with three rows through one reused prepared statement. It then prints each row in
 * id order, followed by each column's name, server type name and Java class, read from the result
 * set's metadata before it is closed.
 */
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Creates a table, inserts a few rows and prints them with their column types.
 * Usage: java -cp target/classes example/Example.java URL USER PASSWORD
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // A missing third argument means an empty password.
        Connection conn = DriverManager.getConnection(args[0], args[1], args.length > 2 ? args[2] : "");
        Statement stmt = conn.createStatement();
        stmt.executeUpdate("drop table if exists example_items");
        stmt.executeUpdate("create table example_items (id int4, name varchar(20), price numeric(8,2), added date)");

        PreparedStatement ps = conn.prepareStatement("insert into example_items values (?, ?, ?, ?)");
        String[] names = {"apple", "pear", "plum"};
        for (int i = 0; i < names.length; i++)
        {
            ps.setInt(1, i + 1);
            ps.setString(2, names[i]);
            // Price is 1.25 times the row number, so the third row gets 3.75, keeping two decimal
            // places.
            ps.setBigDecimal(3, new BigDecimal("1.25").multiply(new BigDecimal(i + 1)));
            // The day of the month is one appended digit, so this form holds only while the loop
            // stays under ten rows.
            ps.setDate(4, java.sql.Date.valueOf("2024-01-0" + (i + 1)));
            ps.executeUpdate();
        }
        ps.close();

        ResultSet rs = stmt.executeQuery("select id, name, price, added from example_items order by id");
        while (rs.next())
        {
            System.out.println(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getBigDecimal(3) + " " + rs.getDate(4));
        }
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++)
        {
            System.out.println(md.getColumnName(i) + " " + md.getColumnTypeName(i) + " " + md.getColumnClassName(i));
        }
        rs.close();
        stmt.close();
        conn.close();
    }
}
