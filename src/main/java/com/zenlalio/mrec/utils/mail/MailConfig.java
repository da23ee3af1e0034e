/*
 * Holds SMTP server settings, credentials, and one message's sender, recipient, subject and body,
 * and turns the server part into JavaMail session properties. MailHelper fills it and MailSender
 * reads it. MailSender uses the properties to build the session and the username and password to
 * authenticate.
 */
package com.zenlalio.mrec.utils.mail;

import java.util.Properties;

public class MailConfig {
    private String smtpHost;
    private String smtpPort;
    /**
     * Authentication is on and SSL is off unless a setter changes them.
     */
    private boolean authEnabled = true;
    private boolean sslEnabled = false;
    private String fromAddress;
    private String toAddress;
    private String username;
    private String password;
    private String subject;
    private String body;

    /**
     * Properties is a Hashtable, so put throws NullPointerException when smtpHost or smtpPort was
     * never set. The SSL key is added only when SSL is enabled.
     */
    public Properties toProperties() {
        Properties props = new Properties();
        props.put("mail.smtp.host", this.smtpHost);
        props.put("mail.smtp.port", this.smtpPort);
        // Stored as the text "true" or "false", because JavaMail reads these settings as strings.
        props.put("mail.smtp.auth", this.authEnabled ? "true" : "false");
        props.put("mail.transport.protocol", "smtp");
        if (sslEnabled) {
            props.put("mail.smtp.ssl.enable", "true");
        }
        return props;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    public void setAuthEnabled(boolean authEnabled) {
        this.authEnabled = authEnabled;
    }

    public String getFromAddress() {
        return this.fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToAddress() {
        return this.toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }
}
