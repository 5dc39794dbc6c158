/*
 * Declares an empty final class with no members.
 */
package com.obvavia.renegaderaces.ticketing;

public final class QRCodeEncoder {}
