/*
 * Holds a layer's sources and its repeat flag; the AbsoluteLayout is a runtime view that
 * @JsonIgnore keeps out of JSON.
 */
package com.dordador.contract.model;

import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class Layer implements Serializable {


    private static final long serialVersionUID = -234242314654L;
    public List<Source> sources;
    public boolean repeat;
    @JsonIgnore
    public AbsoluteLayout layerLayout;


}
