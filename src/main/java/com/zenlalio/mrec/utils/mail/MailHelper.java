/*
 * Sends a plain-text mail using static SMTP settings shared by the whole process. configure
 * replaces the host, port, sender, password and SSL flag. Each sendMail copies the current values
 * into a fresh MailConfig and hands it to a new MailSender, so a configure call applies to every
 * later send.
 */
package com.zenlalio.mrec.utils.mail;

import javax.mail.MessagingException;

public class MailHelper {
    private static String smtpHost = "smtp.qq.com";
    private static String smtpPort = "25";
    private static String fromAddress = "sender@mail.example";
    private static String password = "YOUR_SMTP_PASSWORD";
    private static boolean sslEnabled = false;

    public static void configure(String host, int port, String sender, String psw, boolean enableSsl) {
        MailHelper.smtpHost = host;
        // The int port becomes text; for example, 465 becomes "465".
        smtpPort = port + "";
        MailHelper.fromAddress = sender;
        MailHelper.password = psw;
        sslEnabled = enableSsl;
    }

    // 发送邮件
    public static void sendMail(String subject, String body, String toMail) throws MessagingException {// 简单邮件
        // Throws MessagingException from the sender when the message cannot be built or sent.
        MailConfig config = buildConfig(subject, body, toMail);

        MailSender ms = new MailSender();
        ms.send(config);
    }

    private static MailConfig buildConfig(String subject, String body, String toMail) {
        MailConfig config = new MailConfig();
        config.setSmtpHost(smtpHost);
        config.setSmtpPort(smtpPort);
        config.setAuthEnabled(true);
        config.setSslEnabled(sslEnabled);

        // The sender address doubles as the SMTP login name.
        config.setUsername(fromAddress);
        config.setPassword(password);

        config.setFromAddress(fromAddress);
        config.setToAddress(toMail);
        config.setSubject(subject);
        config.setBody(body);
        return config;
    }


}
