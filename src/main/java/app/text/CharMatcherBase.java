/*
 * Empty intermediate base that SingleCharMatcher and NamedMatcher extend.
 */
package app.text;

abstract class CharMatcherBase extends CharMatcher {}
