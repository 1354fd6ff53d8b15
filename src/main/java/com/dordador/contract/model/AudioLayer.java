/*
 * Serializable list of audio sources with a repeat flag; the layout view is excluded from Jackson
 * JSON by @JsonIgnore.
 */
package com.dordador.contract.model;

import android.widget.AbsoluteLayout;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

public class AudioLayer implements Serializable {
    private static final long serialVersionUID = -234242314654L;

    public List<Source> sources;
    public boolean repeat;//是否循环播放
    @JsonIgnore
    public AbsoluteLayout layerLayout;
}
