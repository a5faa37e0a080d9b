package com.evnolio.common;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * JDBC through DriverManager with the db.* settings, a connection per call. Values always go in as
 * parameters. Each statement and each SQLException goes to the SQL log.
 */
public class SqlMgr {

	private static Connection connect(String sql, Object... params) throws SQLException {
		LogMgr.debug(LogMgr.SQL, sql+" "+Arrays.toString(params));
		return DriverManager.getConnection(Env.get("db.url"), Env.get("db.user"), Env.get("db.password", ""));
	}

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	// rows changed, -1 when the statement fails
	public static int update(String sql, Object... params) {
		try (Connection con = connect(sql, params); PreparedStatement ps = prepare(con, sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			LogMgr.error(LogMgr.SQL, "SQLException at update() : "+e.getMessage());
			return -1;
		}
	}

	// the first column of each row, empty when the query fails
	public static StringList select(String sql, Object... params) {
		StringList list = new StringList();
		try (Connection con = connect(sql, params); PreparedStatement ps = prepare(con, sql, params);
				ResultSet rs = ps.executeQuery()) {
			while (rs.next())
				list.add(rs.getString(1));
		} catch (SQLException e) {
			LogMgr.error(LogMgr.SQL, "SQLException at select() : "+e.getMessage());
			list.clear();
		}
		return list;
	}
}
