/*
 * Names three width-and-margin rules that layout code branches on; the constants carry no values.
 */
package com.obvavia.renegaderaces.enums;

/**
 * How a CT component or container is laid out across its parent: Padding fills the width inside
 * the parent's side margin for children, Edge fills the width with no margin, Center wraps its
 * content and is centred.
 */
public enum XLayoutAttribute {
	Padding, Edge, Center
}
