package com.solmevo.ad74a.ws.server.televida.model;

/**
 * Cuerpo de la respuesta del WebService. El endpoint sólo la crea, así que no lleva datos.
 */
public class Respuesta {
}
