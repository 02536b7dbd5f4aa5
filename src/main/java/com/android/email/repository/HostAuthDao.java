/*
 * Provides a lazily created, process-wide DAO for HostAuthBean rows, built on the connection
 * source of the shared DatabaseHelper.
 */
package com.android.email.repository;

import android.content.Context;

import com.android.email.database.DatabaseHelper;
import com.android.emailcommon.provider.HostAuthBean;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class HostAuthDao extends EmailContentDaoImpl {

	private static HostAuthDao instance;
	
	/**
	 * Synchronized so that concurrent first calls build only one instance. If construction throws,
	 * null is returned and the next call tries again.
	 */
	public static synchronized HostAuthDao getInstance(Context context){
		if(instance == null){
			DatabaseHelper helper = DatabaseHelper.getInstance(context);
			try {
				instance = new HostAuthDao(helper.getConnectionSource());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	protected HostAuthDao(ConnectionSource connectionSource)
			throws SQLException {
		super(connectionSource, HostAuthBean.class);
	}

}
