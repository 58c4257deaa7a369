/*
 * Declares an empty public class in the ads package, with no members.
 */
package com.bravitra.agplove53.y2015.googleplaymarket.expressbus.ads;

public class SubAdlibAdViewTAD {

}
