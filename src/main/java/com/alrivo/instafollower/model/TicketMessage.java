package com.alrivo.instafollower.model;

/**
 * Boxed Integer fields stay null until set, so unboxing an unset one throws.
 */
public class TicketMessage {
    /**
     * date is a plain String; nothing here parses or checks its format.
     */
    public String userId;
    public Integer id;
    public String subject;
    public String message;
    public String date;
    public Integer status;
    public Integer ticketId;
    public Integer department;
    public Integer fromAdmin;
}
