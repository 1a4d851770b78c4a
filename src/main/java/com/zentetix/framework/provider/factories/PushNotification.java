/*
 * Registers MIAPushNotificationProvider under PUSH_NOTIFICATION but adds no typed getter, so its
 * entries are reachable only through the protected provide().
 */
package com.zentetix.framework.provider.factories;

import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.Type;
import com.zentetix.framework.provider.providers.MIAPushNotificationProvider;

public class PushNotification extends Factory {
	
	public PushNotification() {
		super.addProvider(new MIAPushNotificationProvider());
	}
	
	@Override
	public Type getType() {
		return Type.PUSH_NOTIFICATION;
	}
}
