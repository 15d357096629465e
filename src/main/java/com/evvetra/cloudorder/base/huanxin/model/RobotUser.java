/*
 * Robot user whose username is lowercased before the base user receives it.
 */
package com.evvetra.cloudorder.base.huanxin.model;

import com.evvetra.cloudorder.base.huanxin.domin.EaseUser;

/**
 * robot user model
 *
 */
public class RobotUser extends EaseUser {

	public RobotUser(String username) {
		super(username.toLowerCase());
	}
}
