/*
 * Plain string fields for a user's identity and terms status; only tosAccepted starts non-null.
 */
package com.pelvatix.mediamanager.data;

public class UserInfo 
{
    public String statusCode, statusMessage, ssoUserId, userId, immediateUrl, firstName, lastName, tosAcceptedDate;
    public String tosAccepted = "";
}
