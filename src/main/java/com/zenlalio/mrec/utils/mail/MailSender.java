/*
 * Builds one MIME plain-text message from a MailConfig and sends it over SMTP through JavaMail.
 */
package com.zenlalio.mrec.utils.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSender {
    /**
     * Returns true only after Transport.send finishes; every failure surfaces as
     * MessagingException rather than false. Each call makes a new Session instead of using the
     * shared default one.
     */
    public boolean send(MailConfig config) throws MessagingException {
        final MailConfig mailConfig = config;
        Properties pro = config.toProperties();

        // The authenticator supplies the configured username and password when the session needs
        // to log in, which it does when mail.smtp.auth is true.
        Session sendMailSession = Session.getInstance(pro, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(mailConfig.getUsername(), mailConfig.getPassword());
            }
        });

        Message msg = new MimeMessage(sendMailSession);
        msg.setFrom(new InternetAddress(config.getFromAddress()));

        // The message has exactly one TO recipient. InternetAddress parses the address string and
        // throws AddressException, a MessagingException, on malformed input.
        InternetAddress[] tos = new InternetAddress[1];
        tos[0] = new InternetAddress(config.getToAddress());
        msg.setRecipient(Message.RecipientType.TO, tos[0]);

        msg.setSubject(config.getSubject());
        msg.setSentDate(new Date());
        msg.setText(config.getBody());

        // Transport.send connects, sends and closes the connection in one call.
        Transport.send(msg);
        return true;
    }
}
