/*
 * Checks that TestAction, called with no request or session, puts "Action worked!" under "test".
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;

import org.apache.velocity.VelocityContext;
import org.junit.Test;

public class TestActionTest {

	@Test
	public void testScreensAnswer() throws Exception {
		VelocityContext context = new VelocityContext();
		new TestAction().action(context, null, null);
		assertEquals("Action worked!", context.get("test"));
	}
}
