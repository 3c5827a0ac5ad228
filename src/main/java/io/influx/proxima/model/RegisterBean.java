/*
 * Holds an email, a password and a confirming password, set once in the constructor and exposed
 * only through getters, so a bean never changes after it is built.
 */
package io.influx.proxima.model;

/**
 * Email sign-in or sign-up data. Sign-in passes an empty repassword.
 */
public class RegisterBean {

    private String email;
    private String password;
    private String repassword;

    public RegisterBean(String email, String password, String repassword) {
        this.email = email;
        this.password = password;
        this.repassword = repassword;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getRepassword() {
        return repassword;
    }
}
