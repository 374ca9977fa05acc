package com.ixronix.user.bbdc.model;

import java.io.Serializable;

/**
 * Model class for users credentials
 */
public class Credentials implements Serializable {

    public String username;
    public String password;
}
