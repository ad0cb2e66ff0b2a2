package com.xm.ark.base.beans.sign;

import java.io.Serializable;

/**
 * Answer of the sign-in double request (api/signIn/double); its arrival is what the dialogs react
 * to.
 */
public class SignInDoubleBean implements Serializable {
}
