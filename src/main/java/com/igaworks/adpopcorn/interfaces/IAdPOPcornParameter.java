package com.igaworks.adpopcorn.interfaces;

/** The parameters that an AdPOPcorn SDK is built with. */
public interface IAdPOPcornParameter {
}
