package com.mivarex.common.data;

/**
 * Status of one element as an xml stat request returns it.
 */
public class AcResponseData extends ElementStatusData
{
}
