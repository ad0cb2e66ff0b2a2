package com.xm.ark.support.functions.sign_fuli.data;

import java.io.Serializable;

/**
 * Answer of /api/signIn, parsed by SignController and handed to its callback as is.
 */
public class SignInfoBean implements Serializable {
}
