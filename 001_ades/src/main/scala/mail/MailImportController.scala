package mail

/**
 * Bound at start by Module; the mail import integration is not part of this code.
 */
class MailImportController
