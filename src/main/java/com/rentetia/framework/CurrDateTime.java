package com.rentetia.framework;

/**
 * Made by EditPayrollFile before its edits; it holds nothing that the program reads.
 */
public class CurrDateTime {
}
