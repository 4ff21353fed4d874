/*
 * Tests the UserUpdate form and the UserQuery list. save posts an oid, a blank current password,
 * the id, the name and both new-password fields, and returns errMsg. add saves with "pw-" plus the
 * id as the new password and reloads the user by id. The tests cover password storage, keeping the
 * old password on an edit, delete, and the validation messages.
 */
package com.rentetia.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetia.TestSupport;
import com.rentetia.framework.UserSession;
import com.rentetia.model.User;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.velocity.VelocityContext;
import org.junit.Before;
import org.junit.Test;

public class UserScreensTest {
	private HttpSession session;
	private UserSession userSession;

	@Before
	public void setUp() throws Exception {
		session = TestSupport.signedOn();
		userSession = TestSupport.userSession(session);
	}

	private VelocityContext post(String... params) {
		VelocityContext context = new VelocityContext();
		new UserUpdate().action(context, TestSupport.request(session, "UserUpdate", params), userSession);
		return context;
	}

	private String save(String oid, String id, String name, String newPassword, String newPassword2) {
		return post("oid", oid, "password", "", "id", id, "name", name, "newPassword", newPassword, "newPassword2", newPassword2)
				.get("errMsg").toString();
	}

	private User add(String id, String name) {
		save("0", id, name, "pw-" + id, "pw-" + id);
		return User.load(id);
	}

	@Test
	public void addTwoEditOneAndListBoth() throws Exception {
		User anna = add("anna", "Anna");
		// A user accepts only their own password, and the stored value does not contain the plain
		// text.
		assertTrue(anna.checkPassword("pw-anna") && !anna.checkPassword("pw-bert"));
		assertFalse(anna.getPassword().contains("pw-anna"));
		User bert = add("bert", "Bert");
		// Blank new-password fields on an edit keep the old password. Filled and matching fields
		// replace it.
		assertTrue(save(bert.getOID().toString(), "bert", "Bert Smith", "", "").contains("Record Updated!"));
		assertTrue(User.load("bert").checkPassword("pw-bert"));
		save(bert.getOID().toString(), "bert", "Bert Smith", "new", "new");
		assertTrue(User.load("bert").checkPassword("new"));
		VelocityContext context = new VelocityContext();
		new UserQuery().action(context, null, userSession);
		List<String> rows = new ArrayList<String>();
		for (Object row : (Iterable<?>) context.get("userList")) {
			rows.add(((User) row).getId() + " " + ((User) row).getName());
		}
		// The list also holds the user that signedOn made, and its order is not sorted by id.
		assertEquals("[tester Tester, anna Anna, bert Bert Smith]", rows.toString());
	}

	@Test
	public void deleteRemovesTheRecord() throws Exception {
		User anna = add("anna", "Anna");
		// After delete, the form object is a new user with oid 0. Saving against the deleted oid
		// with blank passwords asks for a password, as an add does.
		VelocityContext context = post("oid", anna.getOID().toString(), "delete", "true");
		assertTrue(context.get("errMsg").toString().contains("Record Deleted"));
		assertNull(User.load("anna"));
		assertEquals(Integer.valueOf(0), ((User) context.get("object")).getOID());
		assertTrue(save(anna.getOID().toString(), "anna", "Anna", "", "").contains("Password is required."));
	}

	@Test
	public void emptyRequiredFieldsAndPasswordMismatchShowErrors() throws Exception {
		// One post can report several errors together.
		String errMsg = save("0", "", "Anna", "", "");
		assertTrue(errMsg.contains("Id is required."));
		assertTrue(errMsg.contains("Password is required."));
		assertTrue(save("0", "anna", "Anna", "one", "two").contains("New password and confirmation password are not the same."));
		// Reusing an existing user id is refused, and that user's name is unchanged.
		assertTrue(save("0", "tester", "Other", "pw", "pw").contains("User Id is already assigned."));
		assertNull(User.load("anna"));
		assertEquals("Tester", User.load("tester").getName());
	}
}
