/*
 * A robot user whose username is lower-cased before it reaches the base user.
 */
package com.zenlalio.mrec.ui.main.communication.domain;

import com.easeui.domain.EaseUser;

/**
 * 机器人
 */
public class RobotUser extends EaseUser {
	public RobotUser(String username) {
		super(username.toLowerCase());
	}
}
